/*
 * Stand-in for the vendor framework's com.vivo.framework.configuration.ConfigurationManager, which
 * serves lists the cloud configuration service writes to XML files on the device. This one reads
 * the file on each call; a list is written as
 *   <string-list name="white_music_list"><item>com.example.player</item>...</string-list>
 * anywhere in the file. A missing file or list gives null.
 */
package com.vivo.framework.configuration;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import vivo.app.configuration.StringList;

public class ConfigurationManager {
    private static final ConfigurationManager INSTANCE = new ConfigurationManager();

    public static ConfigurationManager getInstance() {
        return INSTANCE;
    }

    public StringList getStringList(String path, String name) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            List<String> values = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("string-list".equals(parser.getName())) {
                        values = name.equals(parser.getAttributeValue(null, "name")) ? new ArrayList<>() : null;
                    } else if (values != null && "item".equals(parser.getName())) {
                        values.add(parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && values != null
                        && "string-list".equals(parser.getName())) {
                    return new StringList(name, values);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
