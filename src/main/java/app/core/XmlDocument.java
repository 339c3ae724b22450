/*
 * Wraps a DOM Document so it can be parsed from a stream and written back as indented UTF-8 XML.
 * parse replaces both doc and the inherited node, so the XmlNode lookups then start from the new
 * root. Output flows from toString through toByteArray and writeTo into writeResult. A failure at
 * any step is logged through the inherited logger and reported as false, an empty array or an
 * empty string rather than thrown.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XmlDocument extends XmlNode {
    public Document doc ;

    public XmlDocument() { this( null) ; }
    public XmlDocument( Document doc ) { super( doc) ; this.doc = doc ; }

    public boolean parse( InputStream strm ) {
        try {
            // node must follow doc, or the inherited child lookups would keep walking the previous
            // tree.
            doc = newBuilder().parse( strm) ;
            node = doc ;
        } catch ( Exception ex ) {
            // Any parser-configuration or parse error leaves doc null, which makes the method
            // report false.
            doc = null ;
            logger.logError( ex ) ;
        }
        return doc != null ;
    }

    public DocumentBuilder newBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance() ;
        DocumentBuilder db = dbf.newDocumentBuilder() ;
        return db ;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream b = new ByteArrayOutputStream() ;
        // A failed write yields an empty array rather than whatever partial output reached the
        // buffer.
        return writeTo( b ) ? b.toByteArray() : new byte[0] ;
    }

    public boolean writeTo( OutputStream s ) { return writeResult( new StreamResult( s ) ) ; }

    public boolean writeResult( StreamResult result ) {
        try {
            // A new transformer is made on each call; with no stylesheet it copies the tree
            // unchanged, and the two properties set the declared encoding and turn on indentation.
            Transformer transformer = TransformerFactory.newInstance().newTransformer() ;
            transformer.setOutputProperty( OutputKeys.ENCODING, "UTF-8") ;
            transformer.setOutputProperty( OutputKeys.INDENT,   "yes"  ) ;
            DOMSource source = new DOMSource( this.doc ) ;
            transformer.transform( source, result ) ;
            return true ;
        } catch ( Exception ex ) {
            logger.logError( ex ) ;
            return false ;
        }
    }

    @Override
    public String toString() {
        try {
            // UTF-8 matches the encoding writeResult declares, so the bytes decode as they were
            // written.
            return new String( toByteArray(), "UTF-8" ) ;
        } catch ( UnsupportedEncodingException ex ) {
            String ret = new String() ;
            logger.logError( ex ) ;
            return ret ;
        }
    }

}
