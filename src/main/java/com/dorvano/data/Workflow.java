/*
 * Holds an immutable reference to a workflow: an id and a name, both strings. The object can be
 * read from JSON through fromJson, written to JSON through toJson, and sent through a Parcel,
 * where writeToParcel and the Parcel constructor use the same name-then-id order. EMPTY is the
 * shared fallback instance.
 */
package com.dorvano.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.Objects;

import app.callbacks.AppLog;
import app.device.JsonUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * == Overview ==
 * Reference to a workflow, made of its identifier and its name.
 */
public final class Workflow implements Parcelable {
    // Static:
    public static final Creator<Workflow> CREATOR = new ParcelCreator(8);
    /**
     * Shared instance with an empty id and name; WorkflowExecution falls back to it when no
     * workflow can be read.
     */
    public static final Workflow EMPTY = new Workflow("", "");

    /**
     * Name of the workflow.
     */
    public final String name;

    /**
     * Unique identifier for an instance of a Workflow.
     */
    public final String id;

    /**
     * Reads name, then id, matching writeToParcel. A null string from the parcel becomes "".
     */
    public Workflow(final Parcel _in) {
        final String nameValue = _in.readString();
        name = (nameValue != null ? nameValue : "");

	    final String idValue = _in.readString();
	    id = (idValue != null ? idValue : "");
    }

	/**
	 * The arguments take the id first and the name second, the reverse of the field order used in
	 * the parcel. Values are stored as given, with no null mapping.
	 */
	public Workflow(final String _id,
                     final String _name) {
        name = _name;
		id = _id;
    }

    /**
     * Parses a workflow from a JSON object holding its "_id" and "name" fields.
     *
     * @return the parsed workflow, or null if _workflow is null
     */
    @Nullable
    public static Workflow fromJson(@Nullable final JSONObject _workflow) {
        // A null object yields null rather than EMPTY; callers such as WorkflowExecution.fromJson
        // replace it themselves.
        if(_workflow == null) { return null; }

        // Defaults
        final String name = JsonUtils.optStringOrDefault(_workflow, "name", "");
        // The keys read here are "_id" and "name", which differ from the "workflowID" and
        // "workflowName" keys that toJson writes.
        final String id = JsonUtils.optStringOrDefault(_workflow, "_id", "");

        return new Workflow(id, name);
    }

    /**
     * Always returns an object and never null: if building it fails, the error is logged and an
     * empty object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("workflowID", id);
            json.put("workflowName", name);
        } catch(final JSONException _ex) {
            AppLog.errorTagged("JSON", "Failed to prepare new JSON object.");
            json = null;
        }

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
        // The order must match the Parcel constructor: name first, then id.
        _out.writeString(name);
	    _out.writeString(id);
    }

    // Object:

    @Override
    public boolean equals(@Nullable final Object _object) {
        // Compares name and then id; both must match.
        if(_object instanceof Workflow) {
            final Workflow exercise = (Workflow) _object;

            if(this == _object) { return true; }

            if(!Objects.equals(name, exercise.name)) { return false; }
            return Objects.equals(id, exercise.id);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The hash is the sum of the two field hashes, which agrees with equals.
        int value = Objects.hashCode(name);
        value += Objects.hashCode(id);
        return value;
    }
}
