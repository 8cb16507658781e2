/*
 * Marks one indexed element of a parent entity as a hot spot. Two entities are equal only if they
 * share the identical parent object and the same index. The short and long descriptions come from
 * the data model's labels and descriptions at that index when the model implements
 * ChartDataModelAnnotations, and are null otherwise.
 */
package lt.selmera.chart;

import java.io.Serializable;
import java.util.Properties;

/**
* Hot spot for a single indexed element of a parent entity
*/

public class IndexedChartElementEntity implements ChartEntity, Serializable {
	private final ChartEntity parentEntity;
	private int index;
	private final ChartDataModel dataModel;
	
	public IndexedChartElementEntity(ChartEntity parentEntity, ChartDataModel dataModel, int index) {
		this.dataModel=dataModel;
		this.parentEntity=parentEntity;
		this.index=index;
	}
	
	public IndexedChartElementEntity(ChartEntity parentEntity, int index) {
		// With no data model, both description methods return null.
		dataModel=null;
		this.parentEntity=parentEntity;
		this.index=index;
	}
	
	public int hashCode() {
		// Entities that are equal share the same parent and index, so they always hash alike.
		return parentEntity.hashCode()+index+1;
	}
	
	public boolean equals(Object obj) {
		if(obj==null)
			return false;
		if(getClass()!=obj.getClass()) 
			return false;
		
		IndexedChartElementEntity entity=(IndexedChartElementEntity)obj;
		return (parentEntity==entity.parentEntity && index==entity.index);
	}
	
	public String getShortDescription() {
		if(dataModel instanceof ChartDataModelAnnotations) {
			return ((ChartDataModelAnnotations)dataModel).getLabelAt(index);
		} else 
			return null;
	}
	
	public String getDescription() {
		if(dataModel instanceof ChartDataModelAnnotations) {
			return ((ChartDataModelAnnotations)dataModel).getDescriptionAt(index);
		} else 
			return null;
	}
	
	/**
	 * @return Returns the index.
	 */
	public int getIndex() {
		return index;
	}
	
	public ChartEntity getParentEntity() {
		return parentEntity;
	}
	
	public void fillEntitySheet(Properties sheet) {
		// The sheet receives only the index, written as a decimal string.
		sheet.put("index",Integer.toString(index));
	}
}
