package com.rennovio.metasys.ui.component.trunkutilities;

import com.rennovio.domain.trunkutilities.CafObjectsModel;

/**
 * A named set of field-controller parameters (objects and their properties) read from a
 * parameter definition file; the rapid archive shows these parameters as columns.
 */
public class ParameterDefinitionView
{
    private final String name;
    private final CafObjectsModel cafObjectsModel;

    public ParameterDefinitionView(String name, CafObjectsModel cafObjectsModel)
    {
        this.name = name;
        this.cafObjectsModel = cafObjectsModel;
    }

    public String getName() { return name; }

    public CafObjectsModel getCafObjectsModel() { return cafObjectsModel; }

    public String toString()
    {
        return name == null ? "" : name;
    }
}
