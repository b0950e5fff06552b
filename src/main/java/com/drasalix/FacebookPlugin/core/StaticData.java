/*
 * Shared static holders. FacebookPlugin's loading thread sets the configuration and then the feed,
 * and other screens such as CommentsViewActivity read the feed. Both stay null until that load has
 * set them.
 */
package com.drasalix.FacebookPlugin.core;

import com.drasalix.FacebookPlugin.model_.JsonFeed;
import com.drasalix.FacebookPlugin.model_.XmlParsedData;

/**
 * What the plug-in's screens share: its configuration and the page that it loaded.
 */
public class StaticData {

    private static XmlParsedData xmlParsedData;
    private static JsonFeed jsonFeed;

    public static XmlParsedData getXmlParsedData() {
        return xmlParsedData;
    }

    public static void setXmlParsedData(XmlParsedData xmlParsedData) {
        StaticData.xmlParsedData = xmlParsedData;
    }

    public static JsonFeed getJsonFeed() {
        return jsonFeed;
    }

    public static void setJsonFeed(JsonFeed jsonFeed) {
        StaticData.jsonFeed = jsonFeed;
    }
}
