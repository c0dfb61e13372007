/*
 * Wraps a list of Examination entries, a static nested Serializable class holding thirteen public
 * fields.
 */
package com.melvitia.comm.bean;

import java.io.Serializable;
import java.util.List;

public class BabyExaminationListRspBean extends BaseRspBean {

	/**
	 * This list has no initializer, so it is null until assigned.
	 */
	public List<Examination> results;
	
	public static class Examination implements Serializable {
		public int yhid;
		public int bbid;
		public int tjid;	
		public String mc;    
		public String ts; 
		public String txsj;
		public String tjrq; 
		public String ytjrq;
		public int tj;      
		public int ktj;     
		public int synl;
		public String synlmc;  
		public int kjz;
	}
}
