/*
 * Carries only sub_cat_list, read into a list of SubCatSpinnerList. Gson ignores any status or
 * message keys in the answer, and a missing list stays null.
 */
package com.cyterix.android.response;

import com.cyterix.android.item.SubCatSpinnerList;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubCatSpinnerRP implements Serializable {

    @SerializedName("sub_cat_list")
    private List<SubCatSpinnerList> subCatSpinnerLists;

    public List<SubCatSpinnerList> getSubCatSpinnerLists() {
        return subCatSpinnerLists;
    }
}
