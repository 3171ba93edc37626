/*
 * Declares localized message texts as public static String fields that the Eclipse NLS class fills
 * in from a properties resource whose base name is BUNDLE_NAME. Loading happens once, in the
 * static initializer, when the class is first initialized; every later read of a field returns the
 * text assigned then. Each field is matched to the resource entry with exactly the same key. The
 * fields are grouped by a prefix ending in an underscore and a number. The class holds no other
 * state and cannot be instantiated.
 */
package com.hcl.products.test.it.dbgzagent.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for the GH namespace
 */
public class GHMessages extends NLS
{
	/**
	 * NLS looks this base name up through the class loader of GHMessages, so GHMessages.properties
	 * and any locale variants such as GHMessages_fr.properties must sit under the same package
	 * path. If this string stops matching the resource, no key is found and every field receives a
	 * placeholder instead of its text.
	 */
	private static final String BUNDLE_NAME = "com.hcl.products.test.it.dbgzagent.nls.GHMessages"; //$NON-NLS-1$

	/**
	 * Each message field must stay public, static and non-final with no initializer, because NLS
	 * assigns it by reflection. A field whose key the resource lacks is set to a placeholder text
	 * naming that key rather than left null.
	 */
	public static String PdtdaasClient_0;
	public static String PdtdaasClient_1;
	public static String PdtdaasClient_2;
	public static String PdtdaasClient_3;
	public static String PdtdaasClient_4;

	/**
	 * Keys are matched as whole names, so the order in source (here _10 through _17 listed before
	 * _2) has no effect on which text a field gets.
	 */
	public static String PdtdaasInitialSessionHandler_0;
	public static String PdtdaasInitialSessionHandler_1;
	public static String PdtdaasInitialSessionHandler_10;
	public static String PdtdaasInitialSessionHandler_11;
	public static String PdtdaasInitialSessionHandler_12;
	public static String PdtdaasInitialSessionHandler_13;
	public static String PdtdaasInitialSessionHandler_14;
	public static String PdtdaasInitialSessionHandler_15;
	public static String PdtdaasInitialSessionHandler_16;
	public static String PdtdaasInitialSessionHandler_17;
	public static String PdtdaasInitialSessionHandler_2;
	public static String PdtdaasInitialSessionHandler_3;
	public static String PdtdaasInitialSessionHandler_4;
	public static String PdtdaasInitialSessionHandler_5;
	public static String PdtdaasInitialSessionHandler_6;
	public static String PdtdaasInitialSessionHandler_7;
	public static String PdtdaasInitialSessionHandler_8;
	public static String PdtdaasInitialSessionHandler_9;

	/**
	 * Suffixes need not be consecutive; this group jumps from _41 to _57 and _66. Each field still
	 * takes only the entry named exactly like it, and resource entries with no matching field are
	 * never assigned anywhere.
	 */
	public static String PdtdaasParkedSessionHandler_0;
	public static String PdtdaasParkedSessionHandler_1;
	public static String PdtdaasParkedSessionHandler_10;
	public static String PdtdaasParkedSessionHandler_11;
	public static String PdtdaasParkedSessionHandler_12;
	public static String PdtdaasParkedSessionHandler_13;
	public static String PdtdaasParkedSessionHandler_14;
	public static String PdtdaasParkedSessionHandler_15;
	public static String PdtdaasParkedSessionHandler_16;
	public static String PdtdaasParkedSessionHandler_17;
	public static String PdtdaasParkedSessionHandler_18;
	public static String PdtdaasParkedSessionHandler_19;
	public static String PdtdaasParkedSessionHandler_2;
	public static String PdtdaasParkedSessionHandler_20;
	public static String PdtdaasParkedSessionHandler_21;
	public static String PdtdaasParkedSessionHandler_22;
	public static String PdtdaasParkedSessionHandler_23;
	public static String PdtdaasParkedSessionHandler_24;
	public static String PdtdaasParkedSessionHandler_25;
	public static String PdtdaasParkedSessionHandler_26;
	public static String PdtdaasParkedSessionHandler_27;
	public static String PdtdaasParkedSessionHandler_28;
	public static String PdtdaasParkedSessionHandler_29;
	public static String PdtdaasParkedSessionHandler_3;
	public static String PdtdaasParkedSessionHandler_30;
	public static String PdtdaasParkedSessionHandler_31;
	public static String PdtdaasParkedSessionHandler_32;
	public static String PdtdaasParkedSessionHandler_33;
	public static String PdtdaasParkedSessionHandler_34;
	public static String PdtdaasParkedSessionHandler_35;
	public static String PdtdaasParkedSessionHandler_36;
	public static String PdtdaasParkedSessionHandler_37;
	public static String PdtdaasParkedSessionHandler_38;
	public static String PdtdaasParkedSessionHandler_39;
	public static String PdtdaasParkedSessionHandler_4;
	public static String PdtdaasParkedSessionHandler_40;
	public static String PdtdaasParkedSessionHandler_41;
	public static String PdtdaasParkedSessionHandler_5;
	public static String PdtdaasParkedSessionHandler_57;
	public static String PdtdaasParkedSessionHandler_6;
	public static String PdtdaasParkedSessionHandler_66;
	public static String PdtdaasParkedSessionHandler_7;
	public static String PdtdaasParkedSessionHandler_8;
	public static String PdtdaasParkedSessionHandler_9;

	// Main.java
	public static String Main_0;
	public static String Main_1;
	public static String Main_2;
	public static String Main_3;
	public static String Main_4;
	public static String Main_5;
	public static String Main_6;
	public static String Main_7;
	public static String Main_8;
	public static String Main_9;
	public static String Main_10;
	public static String Main_11;
	public static String Main_12;
	public static String Main_15;
	public static String Main_18;

	// COBOLSQLStatementHandlerImpl.java
	public static String COBOLSQLStatementHandlerImpl_0;
	/**
	 * Adding a field here, for example COBOLSQLStatementHandlerImpl_2, gives readable text only
	 * once the resource also has an entry under that exact key; until then NLS supplies its
	 * placeholder.
	 */
	public static String COBOLSQLStatementHandlerImpl_1;
	public static String COBOLSQLStatementHandlerImpl_15;


	// PdtdaasDapDecoder.java
	public static String PdtdaasDapDecoder_1;

	// APIResponse.java
	public static String APIResponse_0;

	/**
	 * The APIResponse_ keys run from _0 to _34 in order, and the blank lines between them carry no
	 * meaning for loading.
	 */
	public static String APIResponse_1;

	public static String APIResponse_2;

	public static String APIResponse_3;

	public static String APIResponse_4;

	public static String APIResponse_5;

	public static String APIResponse_6;

	public static String APIResponse_7;

	public static String APIResponse_8;

	public static String APIResponse_9;

	public static String APIResponse_10;

	public static String APIResponse_11;

	public static String APIResponse_12;

	public static String APIResponse_13;

	public static String APIResponse_14;

	public static String APIResponse_15;

	public static String APIResponse_16;

	public static String APIResponse_17;

	public static String APIResponse_18;

	public static String APIResponse_19;

	public static String APIResponse_20;

	public static String APIResponse_21;

	public static String APIResponse_22;

	public static String APIResponse_23;

	public static String APIResponse_24;

	public static String APIResponse_25;

	public static String APIResponse_26;

	public static String APIResponse_27;

	public static String APIResponse_28;

	public static String APIResponse_29;

	public static String APIResponse_30;

	public static String APIResponse_31;

	public static String APIResponse_32;

	public static String APIResponse_33;

	public static String APIResponse_34;

	// .Update.java
	public static String Update_3;
	public static String Update_4;
	public static String Update_7;
	public static String Update_8;
	public static String Update_9;
	public static String Update_10;

	public static String Update_11;

	public static String Update_12;

	// .Select.java
	public static String Select_0;
	public static String Select_1;

	// .Prepare.java
	public static String Prepare_0;

	// .ExecuteImmediate.java
	public static String ExecuteImmediate_0;

	// .OpenCursor.java
	public static String OpenCursor_0;
	/**
	 * These are ordinary mutable statics: any code that assigns one changes the text for every
	 * later reader of that field in the same class loader.
	 */
	public static String OpenCursor_1;
	public static String OpenCursor_2;
	public static String OpenCursor_3;
	public static String OpenCursor_4;
	public static String OpenCursor_5;
	public static String OpenCursor_6;
	public static String OpenCursor_7;
	public static String OpenCursor_8;
	public static String OpenCursor_9;

	// .Execute.java
	public static String Execute_0;
	public static String Execute_1;
	public static String Execute_2;

	// .DatabaseKeyImpl.java
	public static String DatabaseKeyImpl_6;

	// .Fetch.java
	public static String Fetch_0;
	public static String Fetch_1;
	public static String Fetch_4;
	public static String Fetch_5;

	// .DB2ConnectionHandler.java
	public static String DB2ConnectionHandler_0;
	public static String DB2ConnectionHandler_8;
	public static String DB2ConnectionHandler_9;
	public static String DB2ConnectionHandler_2;

	// .Set.java
	public static String Set_0;
	public static String Set_1;

	// .CursorDeclaration.java
	public static String CursorDeclaration_3;

	// .CloseCursor.java
	public static String CloseCursor_0;

	// .Delete.java
	public static String Delete_0;
	public static String Delete_1;
	public static String Delete_2;

	// .AgentFilter.java
	public static String AgentFilter_1;

	// DTCNProfileGenerator.java
	public static String DTCNProfileGenerator_0;
	public static String DTCNProfileGenerator_1;
	public static String DTCNProfileGenerator_18;
	public static String DTCNProfileGenerator_19;
	public static String DTCNProfileGenerator_39;

	// .ProfileEntry.java
	public static String ProfileEntry_6;

	// .DB2zPassthruHelper.java
	public static String DB2zPassthruHelper_0;
	public static String DB2zPassthruHelper_1;
	public static String DB2zPassthruHelper_8;

	// DefaultEncryptAlgorithm.java
	public static String DefaultEncryptAlgorithm_0;
	public static String DefaultEncryptAlgorithm_1;
	public static String DefaultEncryptAlgorithm_2;
	public static String DefaultEncryptAlgorithm_3;

	// DB2zAgentRules.java
	public static String DB2zAgentRules_0;

	// DTCNProfileManager.java
	public static String DTCNProfileManager_0;
	/**
	 * DTCNProfileManager keys are declared in two places, here and again from _2 onward further
	 * down. Java rejects a second field with the same name, so a new suffix must be checked
	 * against both places.
	 */
	public static String DTCNProfileManager_1;
	public static String DTCNProfileManager_13;

	// InMemoryListener.java
	public static String InMemoryListener_0;

	// Insert.java
	public static String Insert_0;
	public static String Insert_1;

	// ValuesInto.java
	public static String ValuesInto_8;
	public static String ValuesInto_10;
	public static String ValuesInto_12;
	public static String ValuesInto_13;
	public static String ValuesInto_0;
	public static String ValuesInto_1;

	// Merge.java
	public static String Merge_0;
	public static String Merge_2;

	//DTCNProfileManager.java
	public static String DTCNProfileManager_2;

	public static String DTCNProfileManager_3;

	public static String DTCNProfileManager_4;

	public static String DTCNProfileManager_5;

	public static String DTCNProfileManager_6;

	public static String DTCNProfileManager_7;

	public static String DTCNProfileManager_8;

	public static String DTCNProfileManager_9;

	public static String DTCNProfileManager_10;

	public static String DTCNProfileManager_11;

	public static String DTCNProfileManager_12;

	public static String DTCNProfileManager_14;

	public static String DTCNProfileManager_15;

	public static String DTCNProfileManager_16;

	public static String DTCNProfileManager_18;

	public static String DTCNProfileManager_20;

	public static String DTCNProfileManager_21;

	/**
	 * ProfileEntry keys appear in three separate places (_6, then _0, then _2 and _5). Placement
	 * has no effect on loading; only the exact name matters.
	 */
	public static String ProfileEntry_0;

	public static String CallStoredProcedure_0;
	public static String CallStoredProcedure_1;
	public static String CallStoredProcedure_2;
	public static String CallStoredProcedure_3;
	public static String CallStoredProcedure_4;
	public static String CallStoredProcedure_5;

	//DB2zAgentRegistrationFactoryImpl.java
	public static String DB2zAgentRegistrationFactoryImpl_0;
	public static String DB2zAgentRegistrationFactoryImpl_1;

	//NotificationChecker.java
	public static String NotificationChecker_0;
	public static String NotificationChecker_1;

	//ProfileEntry.java
	public static String ProfileEntry_2;
	public static String ProfileEntry_5;


	//DB2zAgentRules.java
	public static String DB2zAgentRules_5;
	/**
	 * DB2zAgentRules keys are likewise split across several groups (_0, _5 to _8, _1 and _2, _3
	 * and _4), and each name must stay unique within the class.
	 */
	public static String DB2zAgentRules_6;
	public static String DB2zAgentRules_7;
	public static String DB2zAgentRules_8;


	public static String DB2zAgentRules_1;
	public static String DB2zAgentRules_2;

	//DB2zAgentRules.java
	public static String DB2zAgentRules_3;
	public static String DB2zAgentRules_4;




	//ReleaseSavepoint.java
	public static String ReleaseSavepoint_0;


	//RollbackSavepoint.java
	public static String RollbackSavepoint_0;

	//RollbackSavepoint.java
	public static String RollbackSavepoint_1;

	// DB2zAgentImpl.java

	public static String DB2zAgentImpl_0;

	public static String DB2zAgentImpl_1;

	public static String DB2zAgentImpl_2;

	public static String DB2zAgentImpl_3;

	public static String DB2zAgentImpl_4;

	public static String DB2zAgentImpl_5;

	public static String DB2zAgentImpl_6;

	// .Savepoint.java

	public static String Savepoint_0;

	//DB2zAgentImpl.java
	public static String DB2zAgentImpl_7;
	public static String DB2zAgentImpl_8;

	public static String DB2zAgentImpl_12;

	public static String DB2zAgentImpl_13;

	public static String DB2zAgentImpl_14;

	public static String DB2zAgentImpl_15;
	
	public static String DB2zAgentImpl_16;
	
	public static String DB2zAgentImpl_18;
	
	public static String DB2zAgentImpl_19;
	
	public static String DB2zAgentImpl_22;
	
	public static String DB2zAgentImpl_25;
	
	/**
	 * These DB2zAgentRegistrationFactoryImpl keys continue the ones declared earlier with _0 and
	 * _1. The prefix in the field name is the only thing tying a key to its group.
	 */
	public static String DB2zAgentRegistrationFactoryImpl_2;
	
	public static String DB2zAgentRegistrationFactoryImpl_3;
	
	public static String DB2zAgentRegistrationFactoryImpl_4;
	
	public static String DB2zAgentRegistrationFactoryImpl_5;
	
	public static String DB2zAgentRegistrationFactoryImpl_6;
	
	public static String DB2zAgentRegistrationFactoryImpl_7;
	
	public static String DB2zAgentRegistrationFactoryImpl_8;
	
	public static String DB2zAgentRegistrationFactoryImpl_9;
	
	public static String DB2zAgentRegistrationFactoryImpl_18;
	
	public static String Password_0;
	
	public static String Password_1;
	
	public static String Password_11;
	
	public static String Password_3;
	
	public static String Password_4;
	
	public static String Password_8;
	
	/**
	 * A new key is added as another public static String field like this one, together with a
	 * resource entry of the same name.
	 */
	public static String DB2zAgentUtils_0;

	/**
	 * This block runs during class initialization, which the JVM performs once per class loader
	 * under a lock, so any thread that reads a field after triggering initialization sees the
	 * loaded texts. A static field given an initializer value below this block would be set after
	 * loading and would overwrite the text NLS assigned.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
	}

	/**
	 * The constructor is private and empty, so no instance can be created outside the class;
	 * callers reach the texts only through the static fields.
	 */
	private GHMessages()
	{}
}
