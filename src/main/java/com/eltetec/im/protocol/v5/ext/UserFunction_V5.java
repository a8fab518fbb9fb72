/*
 * Extends the base function record with six extra string fields and carries them on the wire right
 * after the base fields. Encode writes them and decode reads them in one fixed order, so a reader
 * must already be positioned past the base fields.
 */
package com.eltetec.im.protocol.v5.ext;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;
import com.eltetec.im.protocol.dto.UserFunction;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Deprecated
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class UserFunction_V5 extends UserFunction {

  private String plugin; // 插件标识
  private String pluginName; // 插件名字
  /**
   * Starts as an empty string rather than null; decode replaces it with whatever the buffer holds.
   */
  private String groupName = ""; // 插件分组名字
  private String group; // 插件分组
  private String newId;// 角标ID
  private String jsonString;

  public UserFunction_V5(String id, String name) {
    super(id, name);
  }

  @Override
  public void encode(PacketWriterBuffer buffer) {
    // The base fields go first. Decode reads in this same order, so a field added or moved here
    // must be mirrored there, or every later field shifts.
    super.encode(buffer);
    buffer.writeString(plugin);
    buffer.writeString(pluginName);
    buffer.writeString(groupName);
    buffer.writeString(group);
    buffer.writeString(newId);
    buffer.writeString(jsonString);
  }

  @Override
  public void decode(PacketReaderBuffer buffer) {
    super.decode(buffer);
    this.plugin = buffer.getString();
    this.pluginName = buffer.getString();
    this.groupName = buffer.getString();
    this.group = buffer.getString();
    this.newId = buffer.getString();
    this.jsonString = buffer.getString();
  }
}
