/*
 * Loads the command view for a CommandView source and installs a model built from it. The source's
 * reference, plus its property id when it has one, selects which web-service call is made. Any
 * error carried in the reply is passed to the source.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getcommandview.CommandViewData;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.remote.ItemSupportWS;
import com.rennovio.metasys.ui.component.CommandView;
import com.rennovio.metasys.ui.component.command.DefaultCVModel;

import org.apache.log4j.Logger;

public class CVGetCommandViewCmd extends AbstractCommand {

	private final Logger logger = Logger.getLogger(CVGetCommandViewCmd.class);
	
	CVGetCommandViewCmd(){
		super();
	}
	
	@Override
	public void execute() throws CommandExecutionException {
		CommandView displayComponent = (CommandView) this.getSource();
		
		CommandViewData data = null;
		DefaultCVModel model = null;
		
		try {
			if(displayComponent.hasPropertyId()){
				data = ItemSupportWS.getPropertyCommandView(displayComponent.getReference(), 
						displayComponent.getPropertyId());
			} else {
				data = ItemSupportWS.getCommandView(displayComponent.getReference());
			}
			
			if((data != null) && (data.getError() != null)){
				displayComponent.setError(data.getError());
			}
			model = new DefaultCVModel(data);
		} catch (Exception e){
			logger.error(e.getClass() + ":" + e.getMessage(), e);
		}
		
		// setModel is called on every path, even with a null model. It uses the command list's
		// item category when present and falls back to 5 otherwise.
		if((data != null) && (data.getCommandList() != null)){
			Integer itemCategory = data.getCommandList().getItemCategory();
			if(itemCategory != null){
				displayComponent.setModel(model, itemCategory.intValue());
			} else {
				displayComponent.setModel(model, 5);
			}
		} else {
			displayComponent.setModel(model, 5); 
		}
		
	}

}
