/*
 * Builds a table indexed by ItemType ordinal, setting WORKFLOW to case 1 and WORKFLOW_EXECUTION to
 * case 2, while other entries stay 0.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.ItemType;

public abstract class WorkflowModeSwitchMap{
	// Maps WorkflowType ordinals to switch case indices.
	static final int[] $SwitchMap$com$acty$data$WorkflowType = new int[ItemType.values().length];

	static{
		// Catching NoSuchFieldError leaves the entry at 0 when the constant is absent at run time,
		// rather than failing class initialization.
		try{
			$SwitchMap$com$acty$data$WorkflowType[ItemType.WORKFLOW.ordinal()] = 1;
		}catch(NoSuchFieldError e){}
		try{
			$SwitchMap$com$acty$data$WorkflowType[ItemType.WORKFLOW_EXECUTION.ordinal()] = 2;
		}catch(NoSuchFieldError e){}
	}
}
