/*
 * Holds shared static menu state: three key strings, plus, for each of menu items, submenus,
 * sections and links, a raw List with HashMaps keyed by id and by title. The collections are null
 * until other code assigns them, and nothing here keeps the lists and maps in step.
 */
package app.common;

import java.util.HashMap;
import java.util.List;

public abstract class MenuData {
    //===================================================================================
    //Variables
    //===================================================================================

    public static String menuIdKey = "MENU_ID";
    public static String titleKey = "TITLE";

    public static String urlKey = "URL";

    public static final Boolean falseFlag = false;

    public static List menuItems;
    public static HashMap menuItemsById;
    public static HashMap menuItemsByTitle;

    public static List submenus;
    public static HashMap submenusById;
    public static HashMap submenusByTitle;

    public static List sections;
    public static HashMap sectionsById;
    public static HashMap sectionsByTitle;

    public static List links;
    public static HashMap linksById;
    public static HashMap linksByTitle;


    public static Boolean defaultFlag = falseFlag;

}
