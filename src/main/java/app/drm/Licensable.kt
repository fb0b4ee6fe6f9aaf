/*
 * Marks license schemes as Serializable. It declares no members of its own.
 */
package app.drm

import java.io.Serializable

interface Licensable : Serializable
