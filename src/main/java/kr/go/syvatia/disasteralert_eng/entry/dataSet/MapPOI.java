/*
 * Plain mutable record of one map point, with coordinates, title, snippet and identifiers held in
 * public fields.
 */
package kr.go.syvatia.disasteralert_eng.entry.dataSet;

public class MapPOI {        /** Data Item */
    public String seq;
    public String id01;
    public String id02;
    public double lon;
    public double lat;
    public String title;
    public String snippet;

    public String typeId;
}
