/*
 * Describes one entry of a view-mode combo box: a label shown through toString, an item key and
 * whether the entry can be chosen. The shared constants are built when the class loads, so their
 * labels come from LangStringResources at that moment.
 */
package com.rennovio.metasys.ui.component.trunkutilities;

import com.rennovio.framework.i18n.LangStringResources;

public class ViewModeOption
{
  private final String optionString;
  private final String item;
  private final boolean selectable;

  /**
   * A divider that cannot be selected; its item equals its label.
   */
  public final static ViewModeOption SEPARATOR = new ViewModeOption( "----------------", false );

  public final static ViewModeOption DEFINITION = new ViewModeOption( LangStringResources.getString( "rapidArchive.fieldController.combobox.definition" ), "Definition" );
  public final static ViewModeOption PARAMETER = new ViewModeOption( LangStringResources.getString( "rapidArchive.fieldController.combobox.parameter" ), "Parameter" );
  /**
   * These use the translated label as their item as well, so their item text depends on the
   * locale.
   */
  public final static ViewModeOption MANAGE_VIEW = new ViewModeOption( LangStringResources.getString( "rapidArchive.fieldController.combobox.manageView" ), true );
  public final static ViewModeOption NEW_VIEW = new ViewModeOption( LangStringResources.getString( "rapidArchive.fieldController.combobox.newView" ), true );
  public final static ViewModeOption IMPORT_VIEW = new ViewModeOption( LangStringResources.getString( "rapidArchive.fieldController.combobox.importView" ), true );
  public final static ViewModeOption EXPORT_VIEW = new ViewModeOption( LangStringResources.getString( "rapidArchive.fieldController.combobox.exportView" ), true );

  /**
   * Always selectable, with an item key kept apart from the translated label.
   */
  public ViewModeOption( String optionString, String item )
  {
    this.optionString = optionString;
    this.item = item;
    selectable = true;
  }

  /**
   * Uses the same string for both label and item.
   */
  public ViewModeOption( String string, boolean selectable )
  {
    optionString = string;
    item = string;
    this.selectable = selectable;
  }

  public String getItem()
  {
    return item;
  }

  public boolean isSelectable()
  {
    return selectable;
  }

  @Override
  public String toString()
  {
    return optionString;
  }

  /**
   * Combines the same three fields that equals compares; 1231 and 1237 are the values
   * Boolean.hashCode gives for true and false.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ( item == null ? 0 : item.hashCode() );
    result = prime * result + ( optionString == null ? 0 : optionString.hashCode() );
    result = prime * result + ( selectable ? 1231 : 1237 );
    return result;
  }

  /**
   * Two options are equal only if item, label and selectable all match, so the same item under a
   * different label is a different option.
   */
  @Override
  public boolean equals( Object obj )
  {
    if( this == obj )
      return true;
    if( obj == null )
      return false;
    if( getClass() != obj.getClass() )
      return false;
    ViewModeOption other = (ViewModeOption) obj;
    if( item == null )
    {
      if( other.item != null )
        return false;
    }
    else if( !item.equals( other.item ) )
      return false;
    if( optionString == null )
    {
      if( other.optionString != null )
        return false;
    }
    else if( !optionString.equals( other.optionString ) )
      return false;
    if( selectable != other.selectable )
      return false;
    return true;
  }
}
