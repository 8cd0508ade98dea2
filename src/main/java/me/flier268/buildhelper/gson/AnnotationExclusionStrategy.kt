/*
 * Tells Gson to skip every field that carries @Exclude and never to skip a whole class.
 */
package me.flier268.buildhelper.gson

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

class AnnotationExclusionStrategy : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean
            = f.getAnnotation(Exclude::class.java) != null

    override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
}
