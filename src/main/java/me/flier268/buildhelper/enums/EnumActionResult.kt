/*
 * Lists seven named result values; no behavior is attached here.
 */
package me.flier268.buildhelper.enums

enum class EnumActionResult {
    Success,
    RotateFacing,
    Skip,
    Error,
    FillItemInHand,
    SetSneaking,
    NoTool;
}
