/*
 * Holds the data behind a pivot table: field names, row data, cell addresses, grouping data,
 * max/min values and per-item formulas. Callers fill most collections in place through getters
 * that create an empty container on first use and then keep returning that same instance. The
 * arrays and the address name are plain set/get slots. disPose empties and drops every collection;
 * afterwards the lazy getters start again from empty, while getData and the array getters return
 * null.
 */
package emo.fc.oox.xlsx;

import emo.commonobj.IntList;
import emo.doors.object.CellAddress;

import java.util.Hashtable;
import java.util.Vector;

public class PivotDataModel  {
	   private String[] fieldName;
	   private String[] groupFieldName;
	   private Vector<String[]> groupDateData;
	   private IntList groupid;
	   /**
	    * Created eagerly, unlike the other collections, and getData never recreates it, so after
	    * disPose getData returns null rather than an empty vector.
	    */
	   private Vector<Vector<Object>> data=new Vector<Vector<Object>>();
	   private Vector<CellAddress> address;
	   private String addressName;
	   private int[][] indexArray;
	   private Vector<Object> groupData;
	   private Vector<double[]> maxMin;
	   private Vector<String[]> tempMaxMin;
	   private Vector<int[]> groupRelater;
	   private Hashtable<Integer, String[]> itemsFormula;
	   
	   /**
	    * Clears each collection before nulling it, so other holders of the same vector also see it
	    * emptied; fieldName, groupFieldName and addressName are left untouched.
	    */
	   public void disPose(){
		   if(data!=null){
			   data.clear();
			   data=null;
		   }
		   if(indexArray!=null){
			   indexArray=null;
		   }
		   if(address!=null){
			   address.clear();
			   address=null;
		   }
		   if(groupData!=null){
			   groupData.clear();
			   groupData=null;
		   }
		   if(groupDateData!=null){
			   groupDateData.clear();
			   groupDateData=null;
		   }
		   if(groupid!=null){
			   groupid.clear();
			   groupid=null;
		   }
		   if(maxMin!=null){
			   maxMin.clear();
			   maxMin=null;
		   }
		   if(tempMaxMin!=null){
			   tempMaxMin.clear();
			   tempMaxMin=null;
		   }
		   if(groupRelater!=null){
			   groupRelater.clear();
			   groupRelater=null;
		   }
		   if(itemsFormula!=null){
			   itemsFormula.clear();
			   itemsFormula=null;
		   }
	   }
	/**
	 * Lazy getter: the first call creates the vector, and later calls return that same object, so
	 * additions made by the caller persist in this model.
	 */
	public Vector<CellAddress> getAddress() {
		if(address==null)
			address=new Vector<CellAddress>();
		return address;
	}
	public String getAddressName() {
		return addressName;
	}
	public Vector<Vector<Object>> getData() {
		return data;
	}
	public String[] getFieldName() {
		return fieldName;
	}
	
	public Vector<Object> getGroupData() {
		if(groupData==null){
			groupData=new Vector<Object>();
		}
		return groupData;
	}
	public Vector<String[]> getGroupDateData() {
		if(groupDateData==null){
			groupDateData=new Vector<String[]>();
		}
		return groupDateData;
	}
	public String[] getGroupFieldName() {
		return groupFieldName;
	}
	public Vector<int[]> getGroupRelater() {
		if(groupRelater==null){
			groupRelater=new Vector<int[]>();
		}
		return groupRelater;
	}
	public IntList getGroupid() {
		if(groupid==null){
			groupid=new IntList();
		}
		return groupid;
	}
	/**
	 * Returns the stored array itself; setIndexArray keeps the caller's reference, so edits made
	 * through either side are shared.
	 */
	public int[][] getIndexArray() {
		return indexArray;
	}
	/**
	 * Keys are Integer item numbers mapping to String arrays; a Hashtable rejects null keys and
	 * values, so put calls must supply both.
	 */
	public Hashtable<Integer, String[]> getItemsFormula() {
		if(itemsFormula==null){
			itemsFormula=new Hashtable<Integer, String[]>();
		}
		return itemsFormula;
	}
	public Vector<double[]> getMaxMin() {
		if(maxMin==null){
			maxMin=new Vector<double[]>();
		}
		return maxMin;
	}
	public Vector<String[]> getTempMaxMin() {
		if(tempMaxMin==null){
			tempMaxMin=new Vector<String[]>();
		}
		return tempMaxMin;
	}
	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}
	public void setFieldName(String[] fieldName) {
		this.fieldName = fieldName;
	}

	public void setGroupFieldName(String[] groupFieldName) {
		this.groupFieldName = groupFieldName;
	}

	public void setIndexArray(int[][] indexArray) {
		this.indexArray = indexArray;
	}
	
}
