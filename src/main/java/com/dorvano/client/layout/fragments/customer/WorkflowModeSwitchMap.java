package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.WorkflowType;

public abstract class WorkflowModeSwitchMap{
	// Maps WorkflowType ordinals to switch case indices.
	static final int[] $SwitchMap$com$acty$data$WorkflowType = new int[WorkflowType.values().length];

	static{
		// A constant missing at run time leaves its slot 0 rather than failing class
		// initialization.
		try{
			$SwitchMap$com$acty$data$WorkflowType[WorkflowType.WORKFLOW.ordinal()] = 1;
		}catch(NoSuchFieldError e){}
		try{
			$SwitchMap$com$acty$data$WorkflowType[WorkflowType.WORKFLOW_EXECUTION.ordinal()] = 2;
		}catch(NoSuchFieldError e){}
	}
}
