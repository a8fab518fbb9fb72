/*
 * Holds an array of extended function records. Decode reads a short count and then that many
 * records, and copy builds a new holder with field-by-field duplicates. The typed getter casts the
 * array stored by the base class, which succeeds when that array was created as an extended-type
 * array, as decode and copy create it.
 */
package com.eltetec.im.protocol.v5.ext;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.dto.UserFunctions;

import java.io.Serializable;

@Deprecated
public class UserFunctions_V5 extends UserFunctions implements Serializable {

  public UserFunctions_V5 copy() {
    UserFunction_V5[] functions = (UserFunction_V5[]) super.getFunctions();
    // An empty source array gives a copy holding an empty array.
    UserFunction_V5[] funs = new UserFunction_V5[functions.length];
    for (int i = 0; i < functions.length; i++) {
      UserFunction_V5 function = functions[i];
      // Each duplicate is filled setter by setter, so a field added to the record class must be
      // copied here too or the copy silently drops it.
      UserFunction_V5 fun = new UserFunction_V5();
      fun.setId(function.getId());
      fun.setName(function.getName());
      fun.setCompany(function.isCompany());
      fun.setPlugin(function.getPlugin());
      fun.setPluginName(function.getPluginName());
      fun.setGroup(function.getGroup());
      fun.setGroupName(function.getGroupName());
      fun.setJsonString(function.getJsonString());
      fun.setNewId(function.getNewId());
      funs[i] = fun;
    }
    UserFunctions_V5 copy = new UserFunctions_V5();
    copy.setFunctions(funs);
    return copy;
  }

  public UserFunction_V5[] getFunctions() {
    return (UserFunction_V5[]) super.getFunctions();
  }

  public void setFunctions(UserFunction_V5[] functions) {
    super.setFunctions(functions);
  }

  public void decode(PacketReaderBuffer buffer) {
    // For a count of 3 the loop decodes three new records, each reading its base fields and then
    // its six strings. A negative count makes the array allocation throw.
    int count = buffer.getShort();
    UserFunction_V5[] functions = new UserFunction_V5[count];
    for (int i = 0; i < count; i++) {
      UserFunction_V5 f = new UserFunction_V5();
      f.decode(buffer);
      functions[i] = f;
    }
    setFunctions(functions);
  }
}
