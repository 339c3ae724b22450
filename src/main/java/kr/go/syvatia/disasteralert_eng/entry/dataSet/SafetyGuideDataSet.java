/*
 * Describes the safety guide items as parallel constant arrays of 16 entries each, all indexed by
 * the same position. Index i gives the title, duration, display mode, media link and page link of
 * one guide, and the instance fields hold one chosen item. Per MODE, positions 0 to 4 are video
 * guides and positions 5 to 15 are HTML guides.
 */
package kr.go.syvatia.disasteralert_eng.entry.dataSet;

/**
 * <pre>
 * 
 * 안전 가이드 데이터셋
 * 
 * </pre>
 */
public class SafetyGuideDataSet
{
    /**
     * These are the values stored in MODE to tell how the guide at a given index is shown.
     */
    public static final int VIDEO_MODE = 0;
    public static final int HTML_MODE  = 1;

    /**
     * Index order here defines which guide is which; inserting or removing an entry puts every
     * other array out of step with this one.
     */
    public static final String[] TITLES =
    {
        "CPR for Infants",
        "CPR for Adults",
        "First Aid (Burn injuries from fires)",
        "Use of a Fire Extinguisher",
        "Indoor fire hydrant",
        "Emergency Procedures Manual",
        "Preparation tips in the event of a typhoon warning",
        "In the event of heat wave warnings",
        "In the event of a warning or alarm regarding heavy snowfall",
        "Preparation tips in the event of a cold wave warning",
        "In the event of a warning or alarm regarding yellow dust",
        "Actions to take in the event of a fire",
        "Preventive tips for typical electrical accidents",
        "Distinguishing civil air defense alarms",
        "Actions to take in different earthquake situations",
        "Actions to take during a heavy rain warning",
    };

    public String title;

    public static final String[] DURATIONS =
    {
        "3’ 27\"", "3’ 36\"", "2’ 58\"", "4’ 09\"", "1’ 05\"", "",
        "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
    };

    public String duration;

    /**
     * MODE[3] is VIDEO_MODE and pairs with the rtsp entry MOVIE_LINKS[3], while MODE[5] is
     * HTML_MODE and pairs with the http entry MOVIE_LINKS[5].
     */
    public static final int[] MODE =
    {
        VIDEO_MODE, 
        VIDEO_MODE,
        VIDEO_MODE,
        VIDEO_MODE,
        VIDEO_MODE,
        HTML_MODE,
        HTML_MODE,
        HTML_MODE,
        HTML_MODE,
        HTML_MODE,
        HTML_MODE,
        HTML_MODE,
        HTML_MODE,
        HTML_MODE,
        HTML_MODE,
        HTML_MODE
     };

    public int imageResID;
    public String filePath;

    public static final String[] MOVIE_LINKS =
    {
        "rtsp://203.0.113.1/Caption/Caption/CprForInfants.mp4",
        "rtsp://203.0.113.1/Caption/Caption/CprForAdults.mp4",
        "rtsp://203.0.113.1/Caption/Caption/FirstAid.mp4",
        "rtsp://203.0.113.1/Caption/Caption/UseOfAFireExtinguisher.mp4",
        "rtsp://203.0.113.1/Caption/Caption/IndoorFireHydrants.mp4",
        "http://guide.example/mdbs_html/html/mobileWebEng/EmergencyProceduresManual.html",
        "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
    };

    public String image;
    /**
     * These are server-relative page paths starting with a slash; they carry no scheme or host.
     */
    public static final String[] LINKS = 
    {
        "/mdbs_html/html/mobileWebEng/CprForInfants.html",
        "/mdbs_html/html/mobileWebEng/CprForAdults.html",
        "/mdbs_html/html/mobileWebEng/FirstAid.html",
        "/mdbs_html/html/mobileWebEng/UseOfAFireExtinguisher.html",
        "/mdbs_html/html/mobileWebEng/IndoorFireHydrants.html",
        "/mdbs_html/html/mobileWebEng/EmergencyProceduresManual.html",
        "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
    };
    public String link;
}
