/*
 * Reads the host's configuration with a pull parser. It remembers the name of the element that is
 * open and takes the text inside url and color1; every other element is passed over.
 */
package com.drasalix.FacebookPlugin.model_;

import android.graphics.Color;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * The plug-in's configuration, as the host hands it in:
 * {@code <data><url>page address</url><colorskin><color1>#rrggbb</color1></colorskin></data>}.
 */
public class XmlParsedData {

    private String url;
    /**
     * Initialised so that a configuration without color1 still yields a skin, which is white by
     * default.
     */
    private ColorSkin colorSkin = new ColorSkin();

    public static XmlParsedData parse(String xml) throws Exception {
        XmlParsedData data = new XmlParsedData();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Only the innermost open element counts, and any end tag clears it, so whitespace that
        // follows a closing tag is not taken as a value.
        String tag = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
            } else if (event == XmlPullParser.TEXT && "url".equals(tag)) {
                // Trimmed, so spaces and line breaks around the address are dropped. A later url
                // element overwrites an earlier one.
                data.url = parser.getText().trim();
            } else if (event == XmlPullParser.TEXT && "color1".equals(tag)) {
                // Color.parseColor accepts #rrggbb or #aarrggbb, for example the #ffe9ebee that
                // PluginTest passes; a color it cannot read throws out of parse.
                data.colorSkin.color1 = Color.parseColor(parser.getText().trim());
            }
        }
        return data;
    }

    /**
     * The address that the page's data is read from.
     */
    public String getUrl() {
        return url;
    }

    public ColorSkin getColorSkin() {
        return colorSkin;
    }

    public static class ColorSkin {
        private int color1 = Color.WHITE;

        public int getColor1() {
            return color1;
        }
    }
}
