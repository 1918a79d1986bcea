package com.sysato

import androidx.fragment.app.Fragment

/**
 * Shows the app's privacy policy, a string resource in fragment_privacy_policy.
 */
class PrivacyPolicyFragment : Fragment(R.layout.fragment_privacy_policy)
