/*
 * Wraps an array of UserFunction permissions. It offers a deep copy and a wire form made of a
 * short count followed by each entry's own encoding.
 */
package com.eltetec.im.protocol.dto;

import com.eltetec.im.protocol.base.buffer.PacketReaderBuffer;
import com.eltetec.im.protocol.base.buffer.PacketWriterBuffer;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户模块权限
 */
@Getter
@Setter
public class UserFunctions implements Serializable {
	

    
    /**
     * Starts as an empty array rather than null, because copy and encode both read
     * functions.length and need a non-null array.
     */
    private UserFunction[] functions = new UserFunction[0];
    
    /**
     * Builds a new UserFunction for each entry and copies id, name and company into it. Changing
     * the copy's entries therefore leaves this instance's entries untouched; the strings
     * themselves are shared.
     */
    public UserFunctions copy(){
    	UserFunction[] funs = new UserFunction[functions.length];
    	for (int i = 0; i < functions.length; i++) {
    		UserFunction function = functions[i];
    		UserFunction fun = new UserFunction();
    		fun.setId(function.getId());
    		fun.setName(function.getName());
    		fun.setCompany(function.isCompany());
    		funs[i] = fun;
		}
    	UserFunctions copy = new UserFunctions();
    	copy.setFunctions(funs);
    	return copy;
    }

	public void encode(PacketWriterBuffer buffer) {
  		buffer.writeShort(functions.length);
  		for(UserFunction f : functions) {
  			f.encode(buffer);
  		}
	}

	/**
	 * Replaces the whole array with count fresh entries, each decoded in turn from the same
	 * buffer.
	 */
	public void decode(PacketReaderBuffer buffer) {
  		int count = buffer.getShort();
  		functions = new UserFunction[count];
  		for(int i =0; i < count; ++i)  {
  			UserFunction f = new UserFunction();
  			f.decode(buffer);
  			functions[i] = f;
  		}
	}
}
