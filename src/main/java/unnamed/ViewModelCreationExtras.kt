package unnamed

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * An empty [CreationExtras] without any values added, whatever the receiver is.
 */
public val HasDefaultViewModelProviderFactory?.emptyCreationExtras: CreationExtras
    get() = CreationExtras.Empty
