/*
 * Declares fixed light and dark palettes as top-level Compose Color constants, one per Material 3
 * color role, plus a separate seed color; nothing here is computed or mutable.
 */
package de.evsanix.vergissnix.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each Color(Long) argument reads as 0xAARRGGBB, and the leading FF makes every color in this file
 * fully opaque; Kotlin accepts both the 0x and 0X prefixes and either letter case, so those
 * spelling differences carry no meaning.
 */
val md_theme_light_primary = Color(0xFF006876)
val md_theme_light_onPrimary = Color(0xFFFFFFFF)
/**
 * Container and on-container values reappear swapped in the dark set (dark onPrimaryContainer
 * reuses this value, and likewise for secondary, tertiary and error), so edit them as pairs.
 */
val md_theme_light_primaryContainer = Color(0XFFA1EFFF)
val md_theme_light_onPrimaryContainer = Color(0xFF001F25)
val md_theme_light_secondary = Color(0xFF4A6268)
val md_theme_light_onSecondary = Color(0xFFFFFFFF)
val md_theme_light_secondaryContainer = Color(0XFFCDE7ED)
val md_theme_light_onSecondaryContainer = Color(0XFF051F23)
val md_theme_light_tertiary = Color(0xFF545D7E)
val md_theme_light_onTertiary = Color(0xFFFFFFFF)
val md_theme_light_tertiaryContainer = Color(0XFFDBE1FF)
val md_theme_light_onTertiaryContainer = Color(0XFF101A37)
val md_theme_light_error = Color(0xFFBA1A1A)
val md_theme_light_errorContainer = Color(0xFFffdad6)
val md_theme_light_onError = Color(0xFFFFFFFF)
val md_theme_light_onErrorContainer = Color(0xFF410002)
val md_theme_light_background = Color(0xFFFBFCFD)
val md_theme_light_onBackground = Color(0XFF191C1D)
val md_theme_light_surface = Color(0xFFFBFCFD)
val md_theme_light_onSurface = Color(0XFF191C1D)
val md_theme_light_surfaceVariant = Color(0XFFDBE4E6)
val md_theme_light_onSurfaceVariant = Color(0xFF3F484A)
val md_theme_light_outline = Color(0xFF6F797B)
val md_theme_light_inverseOnSurface = Color(0XFFEFF1F2)
val md_theme_light_inverseSurface = Color(0xFF2E3132)
val md_theme_light_inversePrimary = Color(0xFF51D7EF)
val md_theme_light_shadow = Color(0xFF000000)
/**
 * surfaceTint repeats primary in both sets; changing primary without it leaves the two out of
 * step.
 */
val md_theme_light_surfaceTint = Color(0xFF006876)

/**
 * Dark primary equals light inversePrimary, and dark inversePrimary equals light primary, so the
 * two sets reference each other's primaries.
 */
val md_theme_dark_primary = Color(0XFF51D7EF)
val md_theme_dark_onPrimary = Color(0xFF00363E)
val md_theme_dark_primaryContainer = Color(0xFF004E59)
val md_theme_dark_onPrimaryContainer = Color(0XFFA1EFFF)
val md_theme_dark_secondary = Color(0XFFB1CBD1)
val md_theme_dark_onSecondary = Color(0xFF1C3439)
val md_theme_dark_secondaryContainer = Color(0xFF334A50)
val md_theme_dark_onSecondaryContainer = Color(0XFFCDE7ED)
val md_theme_dark_tertiary = Color(0xFFBCC5EB)
val md_theme_dark_onTertiary = Color(0xFF262F4D)
val md_theme_dark_tertiaryContainer = Color(0xFF3C4665)
val md_theme_dark_onTertiaryContainer = Color(0XFFDBE1FF)
val md_theme_dark_error = Color(0XFFFFB4AB)
val md_theme_dark_errorContainer = Color(0xFF93000A)
val md_theme_dark_onError = Color(0xFF690005)
val md_theme_dark_onErrorContainer = Color(0xFFffdad6)
val md_theme_dark_background = Color(0XFF191C1D)
val md_theme_dark_onBackground = Color(0xFFE1E3E3)
val md_theme_dark_surface = Color(0XFF191C1D)
val md_theme_dark_onSurface = Color(0xFFE1E3E3)
val md_theme_dark_surfaceVariant = Color(0xFF3F484A)
val md_theme_dark_onSurfaceVariant = Color(0XFFBFC8CA)
val md_theme_dark_outline = Color(0xFF899295)
val md_theme_dark_inverseOnSurface = Color(0XFF191C1D)
val md_theme_dark_inverseSurface = Color(0xFFE1E3E3)
val md_theme_dark_inversePrimary = Color(0xFF006876)
val md_theme_dark_shadow = Color(0xFF000000)
val md_theme_dark_surfaceTint = Color(0XFF51D7EF)

/**
 * seed differs from every role value above, and nothing in this file derives the palettes from it.
 */
val seed = Color(0xFF007888)
