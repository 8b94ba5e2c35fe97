package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson mapping of the province list of one country; the JSON data array is mapped to
 * stateDataList, the same shape as CountryResponseModel.
 */
public class StateResponseModel implements Serializable {

    @SerializedName("success")
    public int success;
    @SerializedName("message")
    public String message;
    /**
     * The JSON key is "data" while the field is stateDataList. Renaming the field is harmless;
     * changing the annotation breaks the mapping.
     */
    @SerializedName("data")
    public ArrayList<StateData> stateDataList;

    public class StateData implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
    }
}
