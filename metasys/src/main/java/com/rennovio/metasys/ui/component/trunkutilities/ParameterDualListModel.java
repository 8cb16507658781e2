/*
 * Backs a JIDE dual list of parameter entries, each a CafObject with a single property split out
 * from an object passed to setCafObject. Selected entries persist when the object changes, while
 * unselected ones are dropped and replaced by the new object's properties. Selection changes treat
 * a group of property ids as a unit: selecting one of them selects the rest, and removing one
 * deselects the rest. currentCaf is remembered so reloadModel can add the last object's properties
 * again after restoring a list.
 */
package com.rennovio.metasys.ui.component.trunkutilities;

import com.rennovio.domain.trunkutilities.CafObject;
import com.rennovio.domain.trunkutilities.CafProperty;
import com.jidesoft.list.AbstractDualListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParameterDualListModel extends AbstractDualListModel
{
  /**
   * Ordered entries; the indices reported to listeners are positions in this list.
   */
  private List< CafObject > parameters = new ArrayList< CafObject >();
  private CafObject currentCaf = null;
  /**
   * Property ids that are selected and removed together.
   */
  private final static List< Integer > IP_PROPERTIES = Arrays.asList( new Integer[] { 1138, 1135, 1136, 1137 } );

  @Override
  public int getSize()
  {
    return parameters.size();
  }

  @Override
  public Object getElementAt( int index )
  {
    return parameters.get( index );
  }

  @Override
  public void addSelectionInterval( int start, int end )
  {
    // Snapshot of the earlier selection, so entries already selected are not added twice and are
    // left out of the group step.
    int[] indices = getSelectedIndices();
    List< CafObject > preSelections = new ArrayList< CafObject >();
    List< CafObject > currentSelections = new ArrayList< CafObject >();
    for( int i = 0; i < indices.length; i++ )
    {
      preSelections.add( parameters.get( indices[i] ) );
    }

    // Selects one index at a time so that only newly selected entries are recorded in
    // currentSelections.
    for( int s = start; s <= end; s++ )
    {
      if( !preSelections.contains( parameters.get( s ) ) )
      {
        super.addSelectionInterval( s, s );

        currentSelections.add( parameters.get( s ) );
      }
    }

    if( ipParameterAdded( currentSelections ) )
    {
      for( CafObject caf : parameters )
      {
        if( isIpParameter( caf ) && !currentSelections.contains( caf ) && !preSelections.contains( caf ) )
        {
          int index = parameters.indexOf( caf );
          super.addSelectionInterval( index, index );
        }
      }
    }
  }

  private boolean ipParameterAdded( List< CafObject > cafs )
  {
    for( CafObject caf : cafs )
    {
      if( isIpParameter( caf ) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks only the first property; entries built by setCafObject carry exactly one.
   */
  private boolean isIpParameter( CafObject caf )
  {
    return IP_PROPERTIES.contains( caf.getCafProperties().get( 0 ).getPropertyId() );
  }

  @Override
  public void removeSelectionInterval( int a, int c )
  {
    List< CafObject > removedPrams = new ArrayList< CafObject >();
    // a and c are read as positions within the selected-indices array, not as positions in
    // parameters.
    int[] indices = getSelectedIndices();
    for( int r = a; r <= c; r++ )
    {
      removedPrams.add( parameters.get( indices[r] ) );
    }

    super.removeSelectionInterval( a, c );

    boolean removeIpAddress = false;
    for( CafObject caf : removedPrams )
    {
      if( isIpParameter( caf ) )
      {
        removeIpAddress = true;
        break;
      }
    }

    if( removeIpAddress )
    {
      indices = getSelectedIndices();
      // Walks backwards so that removing a position does not shift the positions still to be
      // visited.
      for( int i = indices.length - 1; i >= 0; i-- )
      {
        CafObject selection = parameters.get( indices[i] );
        if( isIpParameter( selection ) )
        {
          removedPrams.add( selection );
          super.removeSelectionInterval( i, i );
        }
      }
    }

    for( CafObject caf : removedPrams )
    {
      // Each removed entry leaves the list with a removal event. The exception is an entry whose
      // bacoid is the same object as the bacoid of the list's last entry.
      if( caf.getBacoid() != parameters.get( parameters.size() - 1 ).getBacoid() )
      {
        int index = parameters.indexOf( caf );
        parameters.remove( caf );
        fireIntervalRemoved( this, index, index );
      }
    }
  }

  public void setCafObject( CafObject caf )
  {
    // Unselected entries are dropped first, so only the chosen parameters survive a change of
    // object.
    removeUnselectedParameters();

    currentCaf = caf;
    int newIndex = parameters.size();
    boolean changed = false;
    if( caf != null && caf.getCafProperties() != null && !caf.getCafProperties().isEmpty() )
    {
      for( CafProperty prop : caf.getCafProperties() )
      {
        // Splits the object into one entry per property. For example, an object with three
        // properties, one of them already listed, adds two and fires one event from the old size
        // to the new last index.
        CafObject newCaf = new CafObject( caf.getObjectName(), caf.getBacoid(), Arrays.asList( new CafProperty[] { prop } ), caf.getDescription() );
        if( !parameters.contains( newCaf ) )
        {
          changed = true;
          parameters.add( newCaf );
        }
      }
      if( changed )
      {
        fireIntervalAdded( this, newIndex, parameters.size() - 1 );
      }
    }
  }

  private void removeUnselectedParameters()
  {
    if( parameters.isEmpty() )
    {
      return;
    }

    int[] indices = getSelectedIndices();
    List< CafObject > selectedCafs = new ArrayList< CafObject >();
    for( int index : indices )
    {
      selectedCafs.add( (CafObject) getElementAt( index ) );
    }

    // The removal event must cover the old range before the list is refilled. The selected entries
    // go back at the front and are all selected again.
    int end = getSize() - 1;
    parameters.clear();
    fireIntervalRemoved( this, 0, end );

    if( !selectedCafs.isEmpty() )
    {
      parameters.addAll( selectedCafs );
      fireIntervalAdded( this, 0, parameters.size() - 1 );
    }
    selectAll();
  }

  public void reloadModel( List< CafObject > cafs )
  {
    // Clearing the selection first makes removeUnselectedParameters empty the list, so only cafs
    // remain. They are then all selected, and the remembered object's properties are added behind
    // them unselected.
    clearSelection();
    removeUnselectedParameters();
    if( cafs != null && !cafs.isEmpty() )
    {
      parameters.addAll( cafs );
      fireIntervalAdded( this, 0, parameters.size() - 1 );
    }
    selectAll();
    setCafObject( currentCaf );
  }
}
