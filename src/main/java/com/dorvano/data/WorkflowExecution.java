/*
 * Holds an immutable run of a workflow: an execution id, a submitted flag and the Workflow it
 * belongs to. It is read from JSON through fromJson, written back through toJson, and sent through
 * a Parcel with the workflow nested as a typed object. Missing values fall back to "" for the id
 * and to Workflow.EMPTY for the workflow, so after parsing or unparcelling neither field is null.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.syvonia.jfkit.utilities.Utilities;

import java.util.Objects;

import app.callbacks.AppLog;
import app.device.JsonUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Execution of a workflow, with its execution identifier and submission state.
 */
public final class WorkflowExecution implements Parcelable {
    // Static:
    public static final Creator<WorkflowExecution> CREATOR = new ParcelCreator(9);

    /**
     * The public constructor stores all three values as given; only fromJson and the Parcel
     * constructor apply the fallbacks.
     */
    public final boolean submitted;
    public final String executionId;
    public final Workflow workflow;

    public WorkflowExecution(final String _executionId,
                              final Workflow _workflow,
                              final boolean _submitted) {
        submitted = _submitted;
        executionId = _executionId;
        workflow = _workflow;
    }

    /**
     * Reads the flag, then the id, then the nested workflow, matching writeToParcel.
     */
    public WorkflowExecution(final Parcel _in) {
        submitted = Utilities.l(_in);

        final String idValue = _in.readString();
        executionId = (idValue != null ? idValue : "");

        // readTypedObject pairs with writeTypedObject below, which writes a presence marker before
        // the object, so a null workflow reads back as null and is replaced by EMPTY.
        final Workflow workflowValue = _in.readTypedObject(Workflow.CREATOR);
        workflow = (workflowValue != null ? workflowValue : Workflow.EMPTY);
    }

    /**
     * Parses a workflow execution.
     * <p>
     * <b>Example JSON:</b>
     * <code><pre>{
     *   "execution_id": "...",
     *   "is_submitted": false,
     *   "workflow": {
     *      "_id": "...",
     *      "name": "..."
     *   }
     *}</pre></code>
     */
    public static WorkflowExecution fromJson(@Nullable final JSONObject _workflowExecution) {
        // Note the argument order: optBooleanOrDefault takes the key first and then the object,
        // while optStringOrDefault takes the object, the key and a default.
        final boolean submitted = JsonUtils.optBooleanOrDefault("is_submitted", _workflowExecution);
        final String id = JsonUtils.optStringOrDefault(_workflowExecution, "execution_id", "");

        // Falls back to the empty workflow when parsing yields null.
        Workflow workflow = Workflow.fromJson(JsonUtils.optJsonObjectOrEmpty("workflow", _workflowExecution));
        if(workflow == null) { workflow = Workflow.EMPTY; }

        return new WorkflowExecution(id, workflow, submitted);
    }

    /**
     * The top-level keys match those fromJson reads. The nested workflow, however, is written by
     * Workflow.toJson under keys other than "_id" and "name".
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("execution_id", executionId);
            json.put("is_submitted", submitted);

            JSONObject jw = workflow.toJson();
            if(jw == null) { jw = new JSONObject(); }
            json.put("workflow", jw);

        } catch(final JSONException _ex) {
            AppLog.errorTagged("JSON", "Failed to prepare new JSON object.");
            json = null;
        }

        // If building the object fails, an empty object is returned instead of null.
        if(json == null) { json = new JSONObject(); }

        return json;
    }

    // Describable:

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel _out, final int _flags) {
        // The order must match the Parcel constructor: flag, execution id, then workflow.
        Utilities.s(_out, submitted);
        _out.writeString(executionId);
        _out.writeTypedObject(workflow, _flags);
    }

    // Object:

    @Override
    public boolean equals(@Nullable final Object _object) {
        if(_object instanceof WorkflowExecution) {
            final WorkflowExecution exec = (WorkflowExecution) _object;

            if(this == _object) { return true; }

            // Objects.equals boxes both booleans and compares the boxed values.
            if(!Objects.equals(submitted, exec.submitted)) { return false; }
            if(!Objects.equals(executionId, exec.executionId)) { return false; }
            return Objects.equals(workflow, exec.workflow);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The hash is the sum of the three field hashes. The boolean adds 1231 when true and 1237
        // when false, so, for example, true adds 1231 to the hashes of the id and the workflow.
        int value = Objects.hashCode(submitted);
        value += Objects.hashCode(executionId);
        value += Objects.hashCode(workflow);
        return value;
    }
}
