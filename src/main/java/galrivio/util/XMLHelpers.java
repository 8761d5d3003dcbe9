package galrivio.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Useful toolbox (that is, class using only static members
 * and methods) that assists with DOM and XML functions.
 */
public final class XMLHelpers
{
   /** Logger for messaging */
   private static Logger log = Logger.getLogger( "galrivio.data" );
   
   /**
    * Converts a DOM to a String.
    * 
    * @param doc DOM to transform
    * @return String representation of the provided
    * DOM
    */
   public static String dom2string( Document doc ) {
      // A null document gives null rather than an exception, matching the failure result below.
      if( doc == null ) {
         return null;
      }
      try {
         Transformer tran = 
            TransformerFactory.newInstance().newTransformer();
         DOMSource src = new DOMSource( doc );
         StringWriter sw = new StringWriter();
         tran.transform( src, new StreamResult( sw ) );
         sw.flush();
         sw.close();
         return sw.toString();
      } 
      catch( Exception e ) {
         log.error( "Could not convert DOM to String.", e );
         return null;
      }
   }
    
   /**
    * Converts a String to a DOM.
    * 
    * @param s String to transform
    * @return DOM representation of the provided 
    * String
    */
   public static Document string2dom( String s ) {
      // Null input and parse failures both yield null, so callers cannot tell them apart.
      if( s == null ) {
         return null;
      }
      try { 
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         // Reject DOCTYPE declarations to prevent external entity resolution
         factory.setFeature(
            "http://apache.org/xml/features/disallow-doctype-decl", true );
         // The feature is set before the builder is created, because a builder keeps the settings
         // it was made with.
         DocumentBuilder builder = factory.newDocumentBuilder();
         StringReader sr = new StringReader( s );
         Document doc = builder.parse( new InputSource( sr ) );
         sr.close();
         return doc;
      } 
      catch( Exception e ) {
         log.error( "Could not transform String to XML Document.", e );
         return null;
      }
   }
    
   /**
    * Creates a new DOM with the specified element as root. 
    * 
    * @param rootElement tag name of root element
    * @return a new DOM with the specified element as root
    */
   public static Document createNewDocument( String rootElement ) {
      // Failures are logged and return null; a null or invalid rootElement also lands here.
      try {
         Document doc = DocumentBuilderFactory.newInstance().
            newDocumentBuilder().newDocument();
         doc.appendChild( doc.createElement( rootElement ) );
         return doc;
      } 
      catch( Exception e ) {
         log.error( "Unable to create new DOM document.", e );
         return null;
      }
   }
   
   /**
    * Adds element and text nodes to the specified root node.
    * 
    * @param root element to append text node to
    * @param name tag name of new element
    * @param value text value for new text node
    */
   public static void addTextElement(
      Node root, String name, String value ) 
   {
      // The new element is created by root's owner document because DOM nodes cannot be appended
      // across documents.
      Document doc = root.getOwnerDocument();
      Element elm = doc.createElement( name );
      elm.appendChild( doc.createTextNode( value ) );
      root.appendChild( elm );
   }
   
   /**
    * Returns a map of tag names and text node values of elements
    * under the provided element node.
    * 
    * @param node element to use for map creation
    * @return map of tag names and text node values of elements
    * under the provided element node
    */
   public static Map getTagNameTextMap( Node node )
   {
      if( node == null )
      {
         return null;
      }
      
      HashMap map = new HashMap();
      // Normalizing merges adjacent text nodes first, so each element's text is read as one value.
      node.normalize();
      
      for( Node child = node.getFirstChild(); child != null;
            child = child.getNextSibling() )
      {       
         if( child.getNodeType() == Node.ELEMENT_NODE )
         {
            Node temp = child.getFirstChild();
            // Only the first text child is used; text after a nested element is ignored.
            while( (temp != null) && 
                  (temp.getNodeType() != Node.TEXT_NODE) )
            {
               temp = temp.getNextSibling();
            }
            
            if( (temp != null) &&
                  (temp.getNodeType() == Node.TEXT_NODE) )
            {
               // Elements with the same tag name overwrite earlier entries, so only the last one
               // is kept; elements without text are left out.
               map.put( child.getNodeName(), temp.getNodeValue() );
            }
         }
      }
      
      return map;
   } 
}
