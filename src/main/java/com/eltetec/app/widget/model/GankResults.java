package com.eltetec.app.widget.model;

/**
 * Reply type of LoginService.getGankData; it carries only the common success and error fields.
 */
public class GankResults extends BaseModel {
}
