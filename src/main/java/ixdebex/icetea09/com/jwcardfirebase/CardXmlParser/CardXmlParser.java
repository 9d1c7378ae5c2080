/*
 * Turns one card XML document into a Card holding HomeGroups, which in turn hold Homes, and offers
 * helpers that find repeated card or home ids in lists. OneCardXmlParse builds a DOM with external
 * entities turned off, takes the first card element and hands it to makeCard. makeCard recurses by
 * element name from card to group to home, passing the card id down so each Home records its card.
 * The duplicate helpers rescan the whole list for every element, so their cost grows with the
 * square of the list size. getInstance lazily keeps one shared instance, while every parsing and
 * counting method is static.
 */
package ixdebex.icetea09.com.jwcardfirebase.CardXmlParser;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ixdebex.icetea09.com.jwcardfirebase.Protocol.Card;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.Home;
import ixdebex.icetea09.com.jwcardfirebase.Protocol.HomeGroup;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CardXmlParser {
    /**
     * Counts the cards in the list that carry this id; a card matches itself, so an id taken from
     * the list always gives at least one.
     */
    static   public int findCardIdNumber(ArrayList<Card> list, int id)
    {
        int count = 0;

        for( int i = 0; i < list.size(); i++ )
        {
            Card cur = list.get(i);

            if( cur.id == id )
                count++;
        }

        return count;
    }


    /**
     * Counts homes by string id; every home in the list needs a non-null id, since equals is
     * called on it.
     */
    static public int findHomeIdNumber(ArrayList<Home> list, String id)
    {
        int count = 0;

        for( int i = 0; i < list.size(); i++ )
        {
            Home cur = list.get(i);

            if( cur.id.equals(id) )
                count++;
        }

        return count;
    }

    /**
     * Returns every card whose id occurs more than once, in list order and including each copy:
     * ids [3, 5, 3] give both cards with id 3.
     */
    static public ArrayList<Card> getDuplicateCard(ArrayList<Card> list)
    {
        ArrayList<Card> duplicate = new ArrayList<>();

        for( int i = 0; i < list.size(); i++ )
        {
            Card cur = list.get(i);

            if( findCardIdNumber(list, cur.id) > 1 )
                duplicate.add(cur);
        }

        return duplicate;
    }


    /**
     * Works like getDuplicateCard but for homes, and leaves out homes whose id has length zero.
     */
    static public ArrayList<Home> getDuplicateHome2(ArrayList<Home> list)
    {
        ArrayList<Home> duplicate = new ArrayList<>();

        for( int i = 0; i < list.size(); i++ )
        {
            Home cur = list.get(i);

            // homes without an address id are never counted as duplicates
            if( cur.id.length() == 0 )
                continue;

            if( findHomeIdNumber(list, cur.id) > 1 )
                duplicate.add(cur);
        }

        return duplicate;
    }

    /**
     * Stops at the first home whose id appears more than once. Unlike getDuplicateHome2, it does
     * not skip ids of length zero, so two such homes make it return true.
     */
    static public boolean isThereDuplicateHomeId(ArrayList<Home> list)
    {
        for( int i = 0; i < list.size(); i++ )
        {
            Home cur = list.get(i);
            int idCount = findHomeIdNumber(list, cur.id);

            if( idCount > 1 )
                return true;
        }

        return false;
    }

    static public Card OneCardXmlParse(String xml) throws Exception
    {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Turning off external entities keeps the parser from loading outside resources named in
        // the XML; a parser that rejects these features keeps its defaults.
        try {
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parser does not support these features
        }
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(xml));

        Document doc = dBuilder.parse(is);
        // Only the first card element is used; with none, item returns null and reading its
        // attribute throws.
        NodeList nodeListCard = doc.getElementsByTagName("card");
        Node card = nodeListCard.item(0);
        Element ele = (Element)card;
        // getAttribute gives an empty string when id is absent, and parseInt then throws
        // NumberFormatException.
        int id = Integer.parseInt(ele.getAttribute("id"));
        return (Card)makeCard(ele, id, null);
    }


    /**
     * Builds the object for one element according to its name: a Card, a HomeGroup, a Home, or
     * null for any other name. cardid is the owning card's id, which each Home stores.
     */
    static Object makeCard(Element node, int cardid, String groupname) throws Exception
    {
        try{
        Object o=null;

        if(node.getNodeName().equals("card"))
        {


            int id = Integer.parseInt(node.getAttribute("id"));
            String title = node.getAttribute("title");
            // A card needs numeric gpslat and gpslong; a missing one reads as an empty string and
            // parseDouble throws.
            double lat = Double.parseDouble(node.getAttribute("gpslat"));
            double lng = Double.parseDouble(node.getAttribute("gpslong"));

            Card card = new Card(id, title, lat, lng);
            o = card;
            // getElementsByTagName returns every descendant group in document order, not only the
            // direct children.
            NodeList list = node.getElementsByTagName("group");

            for (int i = 0; i < list.getLength(); i++) {
                Node group = list.item(i);
                HomeGroup homegroup = (HomeGroup) makeCard((Element) group, card.id, null);
                card.list_HomeGroup.add(homegroup);
            }


        }
        else if(node.getNodeName().equals("group"))
        {
            HomeGroup group;

            // A group without gpslat keeps the lat and lng that the HomeGroup constructor leaves.
            if(node.hasAttribute("gpslat"))
            {
                group = new HomeGroup(node.getAttribute("title"));
                group.lat = Double.parseDouble(node.getAttribute("gpslat"));
                group.lng = Double.parseDouble(node.getAttribute("gpslng"));
            }
            else
                group = new HomeGroup(node.getAttribute("title"));



            // Homes are collected from all descendants of this group element.
            NodeList list_node = node.getElementsByTagName("home");

            for(int i = 0; i < list_node.getLength(); i++)
            {
                Node node_home = list_node.item(i);
                Home home = (Home)makeCard((Element)node_home, cardid, group.title);
                group.list_Home.add(home);
            }

            o = group;
        }
        else if(node.getNodeName().equals("home"))
        {
            String id = node.getAttribute("id_address");
            String title = node.getAttribute("title");
            Home home = new Home(id, cardid, title);

            if(node.hasAttribute("gpslat"))
            {
                home.lat = Double.parseDouble(node.getAttribute("gpslat"));
                home.lng = Double.parseDouble(node.getAttribute("gpslng"));
            }
            // isstore is optional; parseBoolean gives true only for the text true in any case, so
            // any other value stores false.
            if( node.hasAttribute("isstore") ) {
                home.isStore = Boolean.parseBoolean(node.getAttribute("isstore"));
            }

            o = home;
        }


        return o;
        }
        catch (Exception e)
        {
            // Rethrows the same exception, so parse failures reach the caller of OneCardXmlParse.
            throw e;
        }
    }

    static CardXmlParser instance = null;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static CardXmlParser getInstance()
    {
        if(instance == null)
            instance = new CardXmlParser();

        return instance;
    }

    CardXmlParser()
    {

    }
}
