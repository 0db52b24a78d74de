/*
 * Marker class with no fields, so only its type carries meaning.
 */
package cn.jb.ts.lib.bean

class EventMoveCurrent
