// Stand-in for LitePal's LitePal entry class: keeps the application context and opens the one
// SQLite database named in assets/litepal.xml (<dbname>, <version>), or "litepal.db" without it.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;

public class LitePal {

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Opens the database on first use. Tables are made per entity class by DataSupport.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            if (sContext == null) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called");
            }
            String name = "litepal";
            int version = 1;
            try (InputStream in = sContext.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String value = parser.getAttributeValue(null, "value");
                    if ("dbname".equals(parser.getName()) && value != null && !value.trim().isEmpty()) {
                        name = value.trim();
                    } else if ("version".equals(parser.getName()) && value != null) {
                        version = Integer.parseInt(value.trim());
                    }
                }
            } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
                // No readable litepal.xml: keep the default name and version.
            }
            if (!name.endsWith(".db")) {
                name = name + ".db";
            }
            // This helper's onCreate and onUpgrade change nothing, unlike LitePal, which builds
            // and upgrades the tables of the classes listed under mapping in litepal.xml here.
            sHelper = new SQLiteOpenHelper(sContext, name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Missing columns are added when a table is first used.
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
