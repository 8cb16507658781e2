/*
 * Serializable abstract base that stores an area id through a plain setter and getter.
 */
package lt.selmera.chart.xml.objects;

import java.io.Serializable;

public abstract class ChartObject implements Serializable {
	/**
	 * Null until setAreaId is called; any string is accepted.
	 */
	private String areaId;
	
	public void setAreaId(String areaId){
		this.areaId=areaId;
	}
	
	public String getAreaId(){
		return areaId;
	}

	
}
