/*
 * Wraps a DOM Node and finds its direct element children by name. findChild and findChildren both
 * delegate to findChildrenLimit. That method walks siblings from the first child and wraps each
 * match in a new XmlNode inside an XmlNodeList until the limit is used up. Each instance takes the
 * logger registered under its runtime class name.
 */
package app.core;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class XmlNode {

    public TaggedLogger logger = LoggerRegistry.getLogger( this.getClass().getName() ) ;

    public Node node = null ;

    public XmlNode( Node nd ) { this.node = nd ; }

    public XmlNodeList getChildren() { return new XmlNodeList( this.node.getChildNodes() ) ; }

    public XmlNodeList findChildren( String nam ) {
        return findChildrenLimit( nam, Integer.MAX_VALUE ) ;
    }

    public XmlNodeList findChildrenLimit( String nam, int limit ) {
        XmlNodeList ret = new XmlNodeList() ;
        if ( this.node != null )
            for ( Node cstd = this.node.getFirstChild() ; ( cstd != null ) && ( limit > 0 ) ; cstd = cstd.getNextSibling() )
                if ( ( Node.ELEMENT_NODE == cstd.getNodeType() ) && ( 0 == nam.compareTo( cstd.getNodeName() ) ) ) {
                    ret.addElement( new XmlNode( cstd ) ) ;
                    limit-- ;
                }
        return ret ;
    }

    /**
     * With a limit of 1 the walk stops at the first match; null means no child has that name.
     */
    public XmlNode findChild( String nam ) {
        XmlNodeList l = findChildrenLimit( nam, 1 ) ;
        return ( l.count() > 0 ) ? l.getElement( 0 ) : null ;
    }

    public String getName() { return this.node.getNodeName() ; }

    /**
     * A DOMException here is logged and turned into an empty string.
     */
    public String getText() {
        try {
            return this.node.getTextContent() ;
        } catch ( DOMException ex ) {
            String ret = new String() ;
            logger.logError( ex ) ;
            return ret ;
        }
    }

}
