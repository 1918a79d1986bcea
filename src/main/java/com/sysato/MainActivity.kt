package com.sysato

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * The main screen: each tab of the bottom bar, in layout order, shows its screen in the container.
 */
class MainActivity : AppCompatActivity() {

    private val screens = listOf(
        ::HomeOneFragment, ::LeaderFargment, ::AboutFargment,
        ::ProfileFragment, ::ContectFargment, ::homebackFragment
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val bottomNavigation = findViewById<LinearLayout>(R.id.bottomNavigation)
        screens.forEachIndexed { index, screen ->
            bottomNavigation.getChildAt(index).setOnClickListener { show(screen()) }
        }
        if (savedInstanceState == null) show(HomeOneFragment())
    }

    /**
     * Replaces the screen in the container, so the one left is removed and saves; a tab starts
     * from its top level, so the screens opened from the one left are dropped first.
     */
    private fun show(fragment: Fragment) {
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }
}
