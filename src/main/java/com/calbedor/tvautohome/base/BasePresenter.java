/*
 * A marker interface with no members that gives presenters a shared type.
 */
package com.calbedor.tvautohome.base;

public interface BasePresenter {
}
