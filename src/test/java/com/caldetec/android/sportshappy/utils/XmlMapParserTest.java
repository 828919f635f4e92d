/*
 * Tests XmlMapParser.parseXml under Robolectric, once on the app's bundled Config.xml asset and
 * once on malformed XML, which must yield an empty map rather than an exception.
 */
package com.caldetec.android.sportshappy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XmlMapParserTest {
    @Test
    @SuppressWarnings("unchecked")
    public void readsTheProjectFromConfigXmlInTheAppsAssets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> config = XmlMapParser.parseXml(context.getAssets().open("Config.xml"));
        // The root element's name keys a nested map of child names to their text, so this cast is
        // unchecked.
        Map<String, String> resources = (Map<String, String>) config.get("resources");
        assertEquals("sportshappy", resources.get("project").trim());
    }

    @Test
    public void malformedXmlGivesAnEmptyMap() {
        // The project element is never closed, so the document is not well-formed.
        byte[] xml = "<resources><project>x</resources>".getBytes(StandardCharsets.UTF_8);
        assertTrue(XmlMapParser.parseXml(new ByteArrayInputStream(xml)).isEmpty());
    }
}
