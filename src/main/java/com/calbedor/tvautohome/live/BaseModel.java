/*
 * Empty Serializable base type, so subclasses such as ContentBaseModel are serializable.
 */
package com.calbedor.tvautohome.live;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
