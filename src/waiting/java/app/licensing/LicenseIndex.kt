/*
 * Immutable holder with no methods that stores a resolver and eleven g_2.f_2 properties. Ten of
 * them are parameterised with List<a_2>, and licenseDetails with a_2.b_2.c_2.
 */
package app.licensing

import lf.a_2
import lf.b_2
import lf.c_2
import lf.f_2
import lf.i_2
import lf.l_2
import lf.n_2
import lf.q_2
import lf.s_2
import lf.u_2

import rf.e_2
import rf.g_2

/**
 * Three list properties share the type g_2.f_2<n_2, List<a_2>>, so swapping those arguments
 * compiles; passing them by name avoids that.
 */
class LicenseIndex(
    val resolver: e_2,
    // Taken by the constructor but not kept.
    counts: g_2.f_2<l_2, Int>,
    val companyLicenses: g_2.f_2<c_2, List<a_2>>,
    val libraryLicenses: g_2.f_2<b_2, List<a_2>>,
    val licensesByType: g_2.f_2<i_2, List<a_2>>,
    val licensesByScope: g_2.f_2<n_2, List<a_2>>,
    val licensesByStatus: g_2.f_2<n_2, List<a_2>>,
    val licensesByOwner: g_2.f_2<n_2, List<a_2>>,
    val licensesByKind: g_2.f_2<f_2, List<a_2>>,
    val licenseDetails: g_2.f_2<n_2, a_2.b_2.c_2>,
    val licensesByRegion: g_2.f_2<u_2, List<a_2>>,
    val licensesByTag: g_2.f_2<q_2, List<a_2>>,
    val licensesByCategory: g_2.f_2<s_2, List<a_2>>
)
