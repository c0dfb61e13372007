/*
 * Serializable holder for one news item's fields. Every String field except headtext starts as an
 * empty string rather than null, the counts are stored as text, and the int fields start at 0.
 */
package com.melvitia.wbaobei.custom;

import java.io.Serializable;

public class HealthNews implements Serializable{
	public String textofmain ;
	public  String mianpicadress ;//图片的链接地址
	public  String Link_address ;
	public  String praise_number;
	public  String collection_number ;
	public  String forward_number ;
	public  int zsid;
	public  int scid;
	public  int dzid;
	public  int kfx;
	public String headtext ;
	public String time ;
	public HealthNews()
	{
		  textofmain = new String();
		  mianpicadress = new String();
		  Link_address = new String();
		 praise_number = new String();
		 collection_number = new String();
		 forward_number = new String();
		 time = new String();	

	}
}
