/*
 * Every property has a default, so Kotlin also generates a no-argument constructor.
 */
package com.sysato

data class UserModel(
    val name: String = "",
    val totalCount: Int = 0,
    val profileImage: String = ""
)
