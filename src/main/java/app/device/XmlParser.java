/*
 * Two separate uses share this class. The context constructor serves readKeyFromAssets, which
 * copies the text of a KEY element from the AESenc asset into a static field for CryptoUtils. The
 * no-argument constructor prepares parse, which feeds an XML string to XmlDocument and turns its
 * datas element into a list of maps, one per row. A failure produces a single row holding
 * rowaffected -1, and rows and currentRow are reused, so each call replaces the previous result.
 */
package app.device;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.core.XmlDocument;
import app.core.XmlNode;

public class XmlParser {
  public String logTag = this.getClass().getName();
  public Context context;
  public ArrayList rows;
  public HashMap currentRow;
  public XmlDocument parser;

  /**
   * Static, so the last key read is shared by every instance and returned by getKey.
   */
  public static String key;

  public XmlParser(Context context) {
    this.context = context;
  }

  public static String getKey() {
    return key;
  }

  public static void setKey(String key_) {
    key = key_;
  }

  public XmlParser() {
    this.rows = new ArrayList();
    this.currentRow = new HashMap();
    this.parser = new XmlDocument();
  }

  public List parse(String html) {
    InputStream is = null;
    try {
      is = toStream(html);
      Boolean result = parser.parse(is);
      return result ? this.parseDatas() : this.emptyResult();
    } catch (Exception e) {
      Log.e(logTag, "" + e);
      return this.emptyResult();
    }finally {
      closeStream(is);
    }
  }

  public final void closeStream(InputStream is) {
    if(is == null ) return;
    try {
      is.close();
    }catch (IOException e) {
      Log.e("XMLParser", "is close Exception");
    }

  }

  /**
   * Returns the shared rows list holding only currentRow with rowaffected set to -1, which callers
   * can test to detect failure.
   */
  public final List emptyResult() {
    this.rows.clear();
    this.currentRow.clear();
    this.currentRow.put("rowaffected", "-1");
    this.rows.add(this.currentRow);
    return this.rows;
  }

  public String readKeyFromAssets() {
    AssetManager assetManager = this.context.getResources().getAssets();
    InputStream inputStream = null;
    XmlPullParserFactory factory = null;
    XmlPullParser parser = null;
    int eventType = 0;
    String name = "";

    try {

      inputStream = assetManager.open("AESenc");
      factory = XmlPullParserFactory.newInstance();
      parser = factory.newPullParser();
      parser.setInput(inputStream, "UTF-8");
      eventType = parser.getEventType();

      while(eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          name = parser.getName();
          // Each KEY start tag overwrites the static key with its text, so the last KEY wins; if
          // the asset is missing or has no KEY, the previous key, possibly null, is returned.
          if(name.equals("KEY")) {
            String data = parser.nextText();
            setKey(data);

          }
        }
        eventType = parser.next();
      }

    }catch (FileNotFoundException e) {
      Log.e(logTag, ""+e.getMessage());
    }catch (IOException e) {
      Log.e(logTag, ""+e.getMessage());
    }catch (Exception e) {
      Log.e(logTag, ""+e.getMessage());
    }finally {
      closeStream(inputStream);
    }

    return getKey();
  }

  /**
   * Each data child of datas becomes one LinkedHashMap that keeps field order, so
   * <data><a>1</a><b>2</b></data> gives {a=1, b=2}. When datas has children but no data children,
   * the other branch flattens them into one row, taking grandchildren where an item has any.
   */
  public final List parseDatas() {
    rows.clear();
    try {
      XmlNode xmlNode = this.parser.findChild("datas");
      if (xmlNode.findChildren("data") == null || !xmlNode.findChildren("data").isEmpty()
          || xmlNode.getChildren().size() <= 0) {
        Iterator iterator = xmlNode.findChildren("data").iterator();

        while (iterator.hasNext()) {
          XmlNode dataNode = (XmlNode) iterator.next();
          Map row = new LinkedHashMap();
          Iterator fieldIterator = dataNode.getChildren().iterator();
          while (fieldIterator.hasNext()) {
            XmlNode fieldNode = (XmlNode) fieldIterator.next();
            row.put(fieldNode.getName(), fieldNode.getText());
          }
          rows.add(row);
        }
      } else {
        Map row = new LinkedHashMap();
        for (XmlNode item : (Iterable<XmlNode>) xmlNode.getChildren()) {
          if (item.getChildren().size() > 0) {
            for (XmlNode child : (Iterable<XmlNode>) item.getChildren()) {
              row.put(child.getName(), child.getText());
            }
          } else {
            row.put(item.getName(), item.getText());
          }
        }
        rows.add(row);
      }
      return rows;
    } catch (NullPointerException e) {
      Log.e("Exception", "" + e);
    } catch (SecurityException e) {
      Log.e("Exception", "" + e);
    } catch (Exception e) {
      Log.e("Exception", "" + e);
    }
    // Any exception while building rows ends in the -1 row.
    return this.emptyResult();
  }

  /**
   * Encodes the string as UTF-8 bytes in memory; a null html throws NullPointerException, which
   * parse catches.
   */
  public final InputStream toStream(String html){

    InputStream is = null;

    try {
      is = new ByteArrayInputStream(html.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e1) {
      Log.e("XMLParser", "예외 발생");
      return null;
    }
    try{
      is.close();
    }catch(Exception ex ) {
      Log.e("XMLParser", "stringToInputStream: ", ex);
    }
    return is;
  }

}
