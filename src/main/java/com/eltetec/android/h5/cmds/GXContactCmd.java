/*
 * Serves IM contacts from the entity service as a JSON array. The input JSONObject may filter by
 * exact TYPE and by a USER_NAME substring (_sc), and may page with _start and _limit. Rows come
 * sorted by HEAD_LETTER, and each becomes an object with user, org, department, mobile, email and
 * name fields.
 */
package com.eltetec.android.h5.cmds;

import android.text.TextUtils;

import com.eltetec.android.GXClient;
import com.eltetec.android.h5.LocalCommand;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImContact;
import com.eltetec.base.utils.InvokeUtil;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GXContactCmd implements LocalCommand {

    public static final String CONTACT_LOCAL_CMD = "contactDs";

    @Override
    public Object execute(final GXClient gxClient, final Object obj) {
        JSONObject jsonObject = (JSONObject) obj;
        // Both paging values default to 0, and a limit of 0 or less turns paging off, returning
        // every matching row.
        final int start = InvokeUtil.getInt(jsonObject, "_start", 0);
        final int limit = InvokeUtil.getInt(jsonObject, "_limit", 0);
        final String type = InvokeUtil.getString(jsonObject, "type", null);
        final String searchName = InvokeUtil.getString(jsonObject, "_sc", null);
        try {
            List<GXImContact> contacts = null;
            String where = null;
            Object[] args = null;
            // The WHERE text and the args array are built together so each ? has a value: type
            // alone gives {type}, a search name alone gives {filter}, and both give {type, filter}
            // in that order.
            if (!TextUtils.isEmpty(type)) {
                where = "TYPE=? ";
                args = new Object[]{type};
            }
            if (!TextUtils.isEmpty(searchName)) {
                // Wraps the search text in % signs so LIKE matches it anywhere in the name; e.g.
                // _sc "li" becomes "%li%".
                String filter = "%" + searchName + "%";
                if (TextUtils.isEmpty(where)) {
                    where = "USER_NAME LIKE ? ";
                    args = new Object[]{filter};
                } else {
                    where += " AND USER_NAME LIKE ? ";
                    args = new Object[]{type, filter};
                }
            }
            contacts = gxClient.getGxService().getEntityService().query(GXImContact.class, where, args, "HEAD_LETTER");
            if (limit > 0) {
                // With 10 rows, start 8 and limit 5 give end 8 + min(5, 2) = 10, so subList(8, 10)
                // returns the last 2 rows; a start of 10 or more gives an empty list.
                if (start > contacts.size() - 1) {
                    contacts = Collections.emptyList();
                } else {
                    // end index is exclusive
                    int end = start + Math.min(limit, contacts.size() - start);
                    // subList returns a view over the queried list, not a copy; it is only read in
                    // the loop below.
                    contacts = contacts.subList(start, end);
                }
            }
            JSONArray result = new JSONArray();
            for (GXImContact contact : contacts) {
                JSONObject json = new JSONObject();
                InvokeUtil.setString(json, "userId", contact.getUserId());
                InvokeUtil.setString(json, "orgId", contact.getOrgID());
                InvokeUtil.setString(json, "departmentId", contact.getDepartmentID());
                InvokeUtil.setString(json, "departmentName", contact.getDepartmentName());
                InvokeUtil.setString(json, "orgName", contact.getOrgName());
                InvokeUtil.setString(json, "mobile", contact.getMobile());
                InvokeUtil.setString(json, "email", contact.getEmail());
                InvokeUtil.setString(json, "name", contact.getName());
                result.put(json);
            }
            return result;
        } catch (PersistException e) {
            // A persistence failure is rethrown unchecked with the same message, so the caller
            // sees a RuntimeException whose cause is the PersistException.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
