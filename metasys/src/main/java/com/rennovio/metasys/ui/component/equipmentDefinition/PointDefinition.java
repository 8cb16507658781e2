/*
 * Holds one point's settings as values that are fixed at construction, along with an object
 * reference and an optional unique id. The constructors reject a null label, short name, instance
 * numbers, search criteria or fqr, while the int fields accept any value. The shorter constructor
 * stores -1 as the id, which getUniqueId treats as unassigned.
 */
package com.rennovio.metasys.ui.component.equipmentDefinition;

import com.rennovio.domain.core.ObjRef;

public class PointDefinition {
	public final static int 				DISPLAY_DATA_ATTR_OFFSET					=	7000;

	private String							label;
	private String							shortName;
	private int								category;					
	private int								sourceAttribute;
	private String							instanceNumbers;
	private int								n2PointAddress;
	private int								n2PointType;					
	private String							searchCriteria;
	private ObjRef							fqr;
	/**
	 * -1 marks an unassigned id, whether it came from the shorter constructor or was passed in
	 * explicitly.
	 */
	private long							uniqueId;

	public PointDefinition(	String				label,
			String				shortName,
			int					category,					
			int					sourceAttribute,				
			String				instanceNumbers,
			int					n2PointAddress,
			int					n2PointType,					
			String				searchCriteria,					
			ObjRef				fqr ) {
		this(	label, shortName, category, sourceAttribute, instanceNumbers,
				n2PointAddress, n2PointType, searchCriteria, fqr, -1);			
	}						
	
	public PointDefinition(	String				label,
				String				shortName,
				int					category,					
				int					sourceAttribute,				
				String				instanceNumbers,
				int					n2PointAddress,
				int					n2PointType,					
				String				searchCriteria,					
				ObjRef				fqr,
				long				uniqueId) {
		super();
		
		// Each check names the rejected argument in the exception message.
		if (label == null)
			throw new IllegalArgumentException( "label" );
		
		if (shortName == null)
			throw new IllegalArgumentException( "shortName" );
		
		if (instanceNumbers == null)
			throw new IllegalArgumentException( "instanceNumbers" );
		
		if (searchCriteria == null)
			throw new IllegalArgumentException( "searchCriteria" );
		
		if (fqr == null)
			throw new IllegalArgumentException( "fqr" );
			
		this.label = label;
		this.shortName = shortName;
		this.category = category; 
		this.sourceAttribute = sourceAttribute;
		this.instanceNumbers = instanceNumbers;			
		this.n2PointAddress = n2PointAddress;
		this.n2PointType = n2PointType;
		this.searchCriteria = searchCriteria;
		this.fqr = fqr;
		this.uniqueId = uniqueId;
	}
	
	public ObjRef getFqr() {
		return this.fqr;
	}
	
	/**
	 * Throws a checked Exception when the id is -1, so callers must handle the unassigned case.
	 * Any other value, including other negative numbers, is returned as is.
	 */
	public long getUniqueId() throws Exception {
		if (uniqueId == -1)
			throw new Exception("Point definition hasn't been assigned a uniqueId");
		
		return uniqueId;
	}

	public String getLabel() {
		return label;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public int getCategory() {
		return category;
	}
	
	public int getSourceAttribute() {
		return sourceAttribute;
	}
	
	public String getInstanceNumbers() {
		return instanceNumbers;
	}

	public int getN2PointAddress() {
		return n2PointAddress;
	}

	public int getN2PointType() {
		return n2PointType;
	}
	
	public String getSearchCriteria() {
		return searchCriteria;
	}

	/**
	 * Joins the label and short name with a spaced dash; for example, label "A" and short name "B"
	 * give "A - B".
	 */
	public String toString() {
		return label + " - " + shortName;
	}
}
