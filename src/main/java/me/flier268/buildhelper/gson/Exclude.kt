/*
 * Field marker kept at runtime so the exclusion strategy can read it.
 */
package me.flier268.buildhelper.gson

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Exclude
