/*
 * Routes component change events to commands. Subclasses register a command key and target for
 * each pair of source class and trigger event class, and supply the command factory.
 * componentChanged looks up the pair for the incoming event, asks the factory to build a command,
 * and runs it. The lookup map is shared state, and prepareForDelete resets it together with the
 * factory field.
 */
package com.rennovio.framework.ui.component;

import com.rennovio.framework.command.Command;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.CommandFactory;
import com.rennovio.framework.command.CommandKey;
import com.rennovio.framework.command.CommandKeyAndTarget;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractComponentDirector implements ComponentDirector{
  /**
   * Keys are "sourceClassName:eventClassName" strings and values are CommandKeyAndTarget objects;
   * registering the same pair again replaces the earlier entry.
   */
  protected Map eventTargetCmdMap = null;
  /**
   * the command factory to be configured by sub classes.
   */
  protected CommandFactory commandFactory=null;
  
  public AbstractComponentDirector(){
    super();
    eventTargetCmdMap = new HashMap(10);
  }
  
  public boolean prepareForDelete(){
    boolean allOk = true;
    // Swaps in an empty map instead of clearing the old one; the method always reports true.
    eventTargetCmdMap = new HashMap(10);
    commandFactory=null;
    return allOk;
  }
      
  public void componentChanged(ComponentChangedEvent event) throws ComponentException{
    
    CommandKeyAndTarget keyAndTarget = getKeyAndTargetForEvent(event);
    if (keyAndTarget != null){
      // The factory comes from the abstract getCommandFactory, so subclasses decide which factory
      // is used regardless of the commandFactory field.
      Command command = this.getCommandFactory().create(keyAndTarget.getCommandKey(), event.getTriggerEvent(), event.getSource(), keyAndTarget.getTarget());
      // A factory that returns null for this key ends handling quietly, with no exception.
      if (command == null){
        return;
      }
      try{
        command.processCommand();
      } catch (CommandExecutionException e) {
        // Only the localized message is carried into the ComponentException; the original
        // exception is not attached as its cause.
        throw new ComponentException(e.getLocalizedMessage());
      }
    }
  }
  
  protected CommandKeyAndTarget getKeyAndTargetForEvent(ComponentChangedEvent event){
    CommandKeyAndTarget keyAndTarget = null;
    // Built from the exact runtime class names, so an event from a subclass of a registered source
    // class finds no entry.
    String key = "" + event.getSource().getClass().getName() + ":" + event.getTriggerEvent().getClass().getName();
    Object aKeyAndTarget = this.getEventTargetCmdMap().get(key);
    if (aKeyAndTarget != null) {
      keyAndTarget = (CommandKeyAndTarget)aKeyAndTarget;
    }
    return keyAndTarget;
  }
  
  /**
   * Adds config details to map used in mapping events to command targets.
   *
   * @param sourceClass Class
   * @param eventClass Class
   * @param target Object any object can be a target for a command
   * @param commandKey CommandKey
   */
  protected void addToEventTargetCmdMap(Class sourceClass, Class eventClass, Object target, CommandKey commandKey){
    String key = sourceClass.getName() + ":" + eventClass.getName();
    CommandKeyAndTarget config = new CommandKeyAndTarget(commandKey, target);
    this.getEventTargetCmdMap().put(key, config);
  }
  
  protected abstract CommandFactory getCommandFactory();
  private Map getEventTargetCmdMap(){
    return eventTargetCmdMap;
  }
  
}
