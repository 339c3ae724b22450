/*
 * A raw ArrayList of XmlNode wrappers. When built from a DOM NodeList it keeps only the element
 * nodes, in their original order, and the typed accessors add or cast XmlNode values.
 */
package app.core;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlNodeList extends ArrayList {

    public TaggedLogger logger = LoggerRegistry.getLogger( this.getClass().getName() ) ;

    public XmlNodeList() {}
    public XmlNodeList( NodeList nds ) {
        this() ;
        addNodes( nds ) ;
    }

    public int      count()                 { return size() ; }
    public XmlNode  getElement( int indx )  { return (XmlNode)get( indx ) ; }
    public void     addElement( XmlNode nd ){ add( nd ) ; }

    public void addNodes( NodeList nds ) {
        for ( int i = 0; i < nds.getLength(); i++ )
            addNode( nds.item( i ) ) ;
    }

    /**
     * Null, text, comment and other non-element nodes are skipped; the result tells whether the
     * node was added.
     */
    public boolean addNode( Node nd ) {
        boolean elemNd = ( ( nd != null ) && ( Node.ELEMENT_NODE == nd.getNodeType() ) ) ;
        if ( elemNd )
            add( new XmlNode( nd ) ) ;
        return elemNd ;
    }

}
