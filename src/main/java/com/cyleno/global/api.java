/*
 * Builds request URLs for a bus-information endpoint by joining strings. Each setter puts a Method
 * name and its parameters into a query, stores the result in a field, and the matching getter
 * returns that stored string. getInstance returns the single instance held by MainApp, so a setter
 * must run before its getter, and a later setter call overwrites whatever an earlier caller built.
 */
package com.cyleno.global;

/**
 * APP相关参数设置。
 *
 */
public class api {
	public final static String rootUrl = "http://203.0.113.24:23498";
	public final static String url = "http://203.0.113.24:23498/";
	private String ApiGetBusByLocation;

	public static api getInstance(){
		return MainApp.api;
	}
	
	public String getApiGetBusByLocation() {
		return ApiGetBusByLocation;
	}
	public void setApiGetBusByLocation(String lat,String lon) {
		// The longitude goes into x and the latitude into y, the reverse of the argument order;
		// for example, lat "28.3" and lon "121.3" give "...Method=GetNearBusline&x=121.3&y=28.3".
		this.ApiGetBusByLocation = url+"?"+"Method=GetNearBusline&x="+lon+"&y="+lat;
	}
	
	
	
	private String ApiSearchBusLine;

	public String getApiSearchBusLine() {
		return ApiSearchBusLine;
	}
	public void setApiSearchBusLine(String searchString) {
		// The CityId parameter is always left empty.
		this.ApiSearchBusLine = url+"?"+"Method=SearchBusline&Name="+searchString+"&CityId=";
	}
	
	private String ApiGetBusDetail;

	public String getApiGetBusDetail() {
		return ApiGetBusDetail;
	}
	public void setApiGetBusDetail(String busLineName) {

		this.ApiGetBusDetail = url+"?"+"Method=GetBusline&LineId="+busLineName;
	}
	
	
	private String ApiGetBus;
	public String getApiGetBus() {
		return ApiGetBus;
	}
	public void setApiGetBus(String busLineName,int deriction) {

		// The direction int is appended in decimal form, for example 1 gives "&Direction=1".
		this.ApiGetBus = url+"?"+"Method=GetOnlineBus&LineId="+busLineName+"&Direction="+deriction;
	}
	
	private String ApiGetStationBusInfo;
	public String getApiGetStationBusInfo() {
		return ApiGetStationBusInfo;
	}
	public void setApiGetStationBusInfo(String lineID,String stationID,int Direction) {
		this.ApiGetStationBusInfo = url+"?Method=GetNearestBus&LineId="+lineID+"&StationId="+stationID+"&Direction="+Direction;
	}
	
	private String ApiGetPushDetail;
	
	public String getApiGetPushDetail() {
		return ApiGetPushDetail;
	}
	public void setApiGetPushDetail(String type,String mid) {
		this.ApiGetPushDetail = url+"?Method=GetNotifyInfo&type="+type+"&id="+mid;
	}
	
	
	private String ApiGetFeedback;
	
	public String getApiGetFeedback() {
		return ApiGetFeedback;
	}
	public void setApiGetFeedback(String title,String type,String content) {
		this.ApiGetFeedback = url+"?Method=Suggest&Title="+title+"&Type="+type+"&Content="+content;
	}

}
