package app.map

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.location.Location
import android.os.AsyncTask
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import app.imageloader.ImageLoader
import app.imageloader.MediaCache
import app.imageloader.PermissionUtils
import app.log.Logger

import com.google.android.material.snackbar.Snackbar
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.Value
import com.mapbox.common.TileRegion
import com.mapbox.common.TileRegionError
import com.mapbox.common.TileStore
import com.mapbox.geojson.BoundingBox
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraBoundsOptions
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.OfflineRegion
import com.mapbox.maps.OfflineRegionManager
import com.mapbox.maps.ResourceOptionsManager
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.TileSet
import com.mapbox.maps.extension.style.sources.generated.RasterSource
import com.mapbox.maps.plugin.PuckBearingSource
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.locationcomponent.location2
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.APIMapLayer
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

object MapHelper {
    /**
     * Vérifie si les contours d'une zone donnée correspondent à ceux de la zone attendue.
     *
     * @param bounds Les contours de la zone.
     * @param minZoom Le niveau de zoom minimum de la zone.
     * @param maxZoom Le niveau de zoom maximum de la zone.
     * @return `true` si les contours correspondent, sinon `false`.
     */
    private fun matchesCameraBounds(
        bounds: BoundingBox?,
        minZoom: Double,
        maxZoom: Double
    ): Boolean {
        // Exact double equality against fixed literals means a region counts as the embedded one
        // only if its stored bounds and its 10 to 20 zoom range match bit for bit. Null bounds
        // never match.
        return bounds != null &&
                bounds.north() == 48.8372 &&
                bounds.south() == 48.79329 &&
                bounds.east() == 2.1492 &&
                bounds.west() == 2.07401 &&
                minZoom == 10.0 && maxZoom == 20.0
    }

    /**
     * Charger une image donné dans la map box.
     *
     * @param context Le context.
     * @param map La map.
     * @param imageId Le chemin d'accès de l'image.
     */
    private fun loadStyleImage(
        context: Context,
        map: MapboxMap,
        imageId: String?
    ) {
        if (imageId.isNullOrEmpty()) return
        // The return inside this lambda leaves the whole function, so an image already registered
        // in the style is never decoded or scaled again.
        map.getStyle()?.let { style ->
            if (style.hasStyleImage(imageId)) return
        }
        // A missing cached path becomes "", and if the loader returns no bitmap nothing is added.
        val imagePath = MediaCache.getFileName(imageId)
        val bitmap = ImageLoader.getBitmap(context, imagePath ?: "")
        bitmap?.let {
            val height = it.height
            val width = it.width
            // The target width is 40dp converted to pixels for the current screen.
            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                40f,
                context.resources.displayMetrics
            ).toInt()
            // The height keeps the source aspect ratio, using integer division. At density 2.0 px
            // is 80, so a 200×300 source becomes 80×120.
            val newHeight = (px * height) / width
            val resizedBitmap = Bitmap.createScaledBitmap(it, px, newHeight, false)
            map.getStyle()?.let { style -> style.addImage(imageId, resizedBitmap) }
            // The source is released once its scaled copy has been handed to the style.
            it.recycle()
        }
    }

    /**
     * Charger l'annotation d'une place sur la map.
     *
     * @param context Le context.
     * @param map La map.
     * @param place La place.
     * @param current Indique si la place est l'actuelle.
     */
    private fun createPlaceIcon(
        context: Context,
        map: MapboxMap,
        place: APIPlace,
        current: Boolean
    ) {
        // The key includes the current flag and the number, so both variants of the same place are
        // cached side by side, such as "numbered/true/12" and "numbered/false/12".
        val key = getIconKey(place, current)
        map.getStyle()?.let { if (it.hasStyleImage(key)) return }
        val baseBitmap = if (current) {
            BitmapFactory.decodeResource(context.resources, R.drawable.ic_media_active)
        } else {
            BitmapFactory.decodeResource(context.resources, R.drawable.ic_media_non_read)
        }
        baseBitmap?.let { base ->
            val numero = place.number.toString()
            // Numbers of four or more digits are shrunk to 75% on the non-current icon so they fit
            // the badge.
            val ratio = if (numero.length >= 4 && !current) 0.75f else 1f
            val bitmapWithNumber = Bitmap.createBitmap(
                base.width,
                base.height,
                base.config
            )
            val canvas = Canvas(bitmapWithNumber)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            canvas.drawBitmap(base, 0f, 0f, paint)
            paint.color = Color.WHITE
            // Size is 20sp for the current place and 16sp otherwise, truncated to whole pixels
            // before the ratio is applied. With scaledDensity 2.75 and number 1234 on a
            // non-current icon, 44 × 0.75 gives 33.
            paint.textSize = if (current) {
                (20 * context.resources.displayMetrics.scaledDensity).toInt() * ratio
            } else {
                ((14 + 2) * context.resources.displayMetrics.scaledDensity).toInt() * ratio
            }
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            val bounds = Rect()
            paint.getTextBounds(numero, 0, numero.length, bounds)
            // Centres the text horizontally. The baseline sits at the vertical centre plus half
            // the text height, then is lifted by 8dp.
            val xPos = (base.width - bounds.width()) / 2
            val yPos =
                ((base.height + bounds.height()) / 2) - TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    context.resources.displayMetrics
                ).toInt()
            canvas.drawText(numero, xPos.toFloat(), yPos.toFloat(), paint)
            map.getStyle()?.let { it.addImage(key, bitmapWithNumber) }
            // The base bitmap is released. The style keeps the composed copy.
            base.recycle()
        }
    }

    /**
     * Afficher uniquement le premier niveau sur la map.
     *
     * @param mapBoxMap La map.
     * @param style Le style de la map.
     */
    private fun showOnlyFirstFloor(
        mapBoxMap: MapboxMap,
        style: Style
    ) {
        var layer: Layer? = null
        style.styleLayers.forEach {
            // Annotation layers stay visible so markers remain shown while every other layer
            // except this floor's raster is hidden.
            if (it.id == "FirstFloorLayer" || it.id.contains("mapbox-android-pointAnnotation-layer")) {
                layer = style.getLayer(it.id)
                layer?.visibility(Visibility.VISIBLE)
            } else {
                layer = style.getLayer(it.id)
                layer?.visibility(Visibility.NONE)
            }
        }

        layer?.minZoom(0.0)
        layer?.maxZoom(5.0)
        // Resets to zoom 0, north up, with no tilt for the floor plan.
        val cameraPosition = CameraOptions.Builder()
            .zoom(0.0)
            .bearing(0.0)
            .pitch(0.0)
            .build()
        mapBoxMap.easeTo(cameraPosition)
    }

    /**
     * Afficher uniquement le niveau du jardin sur la map.
     *
     * @param mapBoxMap La map.
     * @param style Le style de la map.
     */
    private fun showOnlyGardenLevel(
        mapBoxMap: MapboxMap,
        style: Style
    ) {
        var layer: Layer? = null
        style.styleLayers.forEach {
            if (it.id == "GardenLevelLayer" || it.id.contains("mapbox-android-pointAnnotation-layer")) {
                layer = style.getLayer(it.id)
                layer?.visibility(Visibility.VISIBLE)
            } else {
                layer = style.getLayer(it.id)
                layer?.visibility(Visibility.NONE)
            }
        }
        layer?.minZoom(0.0)
        layer?.maxZoom(5.0)
        val cameraPosition = CameraOptions.Builder()
            .zoom(0.0)
            .bearing(0.0)
            .pitch(0.0)
            .build()

        mapBoxMap.easeTo(cameraPosition)
    }

    /**
     * Afficher uniquement les layers extérieure de la map.
     *
     * @param mapBoxMap La map.
     * @param style Le style de la map.
     */
    private fun showOutdoorLayers(
        mapBoxMap: MapboxMap,
        style: Style
    ) {
        var layer: Layer? = null
        style.styleLayers.forEach {
            if (it.id == "FirstFloorLayer" || it.id == "GardenLevelLayer") {
                layer = style.getLayer(it.id)
                layer?.visibility(Visibility.NONE)
            } else {
                layer = style.getLayer(it.id)
                layer?.visibility(Visibility.VISIBLE)
            }
        }
        layer?.minZoom(10.0)
        layer?.maxZoom(20.0)

        // The outdoor view returns to zoom 18, north up and flat.
        val cameraPosition = CameraOptions.Builder()
            .zoom(18.0)
            .bearing(0.0)
            .pitch(0.0)
            .build()

        mapBoxMap.easeTo(cameraPosition)
    }

    /**
     * Afficher les régions de tiles dans les logs.
     *
     * @param expected Résultat d'une opération donnant soit des données soit une erreur.
     */
    private fun logTileRegions(expected: Expected<TileRegionError, List<TileRegion>>) {
        if (expected.isValue) {
            expected.value?.let {
                Logger.tag("TileStore").info("Existing tile regions: $it")
            }
        }
        expected.error?.let {
            Logger.tag("TileStore").debug("TileRegionError: $it")
        }
    }

    /**
     * Ajoute les tiles du premier étage sous les layers d'annotations de la map.
     *
     * @param map La map à partir de laquelle récupérer le style.
     */
    private fun addFirstFloorLayer(
        map: MapboxMap
    ) {
        // Tiles are read from the app assets under indoor/1 using the z/x/y template, with 256 px
        // tiles.
        val rasterSource = RasterSource.Builder("FirstFloorSource")
            .tileSet(
                TileSet.Builder("tileset", listOf("asset://indoor/1/{z}/{x}/{y}.png"))
                    .build()
            )
            .tileSize(256)
            .build()

        val rasterLayer = RasterLayer("FirstFloorLayer", "FirstFloorSource")
            .visibility(visibility = Visibility.VISIBLE)

        map.getStyle()?.let { it.addSource(rasterSource) }

        // This default is used only when no annotation layer exists. Otherwise the loop keeps the
        // last matching id in style order, and the raster goes below that one.
        var belowLayerId = "mapbox-android-pointAnnotation-layer-1"
        // The `!!` throws if the style is not loaded yet, so this must run after style loading.
        map.getStyle()?.styleLayers!!.forEach {
            if (it.id.contains("mapbox-android-pointAnnotation-layer")) {
                belowLayerId = it.id
            }
        }
        map.getStyle()?.let { it ->
            it.addLayerBelow(rasterLayer, belowLayerId)
        }
    }

    /**
     * Ajoute les tiles du rez de chaussée sous les layers d'annotations de la map.
     *
     * @param map La map à partir de laquelle récupérer le style.
     */
    private fun addGardenLevelLayer(
        map: MapboxMap
    ) {
        // Same as the first floor, but read from indoor/0.
        val rasterSource = RasterSource.Builder("GardenLevelSource")
            .tileSet(
                TileSet.Builder("tileset", listOf("asset://indoor/0/{z}/{x}/{y}.png"))
                    .build()
            )
            .tileSize(256)
            .build()

        val rasterLayer = RasterLayer("GardenLevelLayer", "GardenLevelSource")
            .visibility(visibility = Visibility.VISIBLE)

        map.getStyle()?.let { it.addSource(rasterSource) }
        var belowLayerId = "mapbox-android-pointAnnotation-layer-1"
        map.getStyle()?.styleLayers!!.forEach {
            if (it.id.contains("mapbox-android-pointAnnotation-layer")) {
                belowLayerId = it.id
            }
        }
        map.getStyle()?.let { it ->
            it.addLayerBelow(rasterLayer, belowLayerId)
        }
    }

    /**
     * Effectue une action donnée si une zone particulière correspondant aux critères n'est pas trouvée dans la liste des régions hors ligne.
     *
     * @param doSomething La fonction à exécuter si la zone n'est pas trouvée.
     * @param offlineRegions La liste des régions hors ligne.
     */
    private fun checkOfflineRegions(doSomething: () -> Unit, offlineRegions: List<OfflineRegion>) {
        // doSomething runs at most once, and only when no region matches. An empty region list
        // therefore always triggers it.
        var exists = false
        for (offlineRegion in offlineRegions) {
            val box = offlineRegion.geometryDefinition?.geometry?.bbox()
            // Throws if a region has no geometry definition, which aborts the whole scan.
            val minZoom = offlineRegion.geometryDefinition?.minZoom!!
            val maxZoom = offlineRegion.geometryDefinition?.maxZoom!!
            if (matchesCameraBounds(box, minZoom, maxZoom)
            ) {
                Logger.info("Zone found !:")
                exists = true
            }
        }
        if (!exists) {
            Logger.info("Zone not found!  Start embedded database merge")
            doSomething()
        }
    }

    /**
     * Gère le chargement des régions hors ligne.
     *
     * @param doSomething La fonction à exécuter si la zone n'est pas trouvée.
     * @param expected Résultat d'une opération donnant soit des données soit une erreur.
     */
    private fun onOfflineRegionsLoaded(
        doSomething: () -> Unit,
        expected: Expected<String, List<OfflineRegion>>
    ) {
        // Both handlers are attached, but only the one matching the result's state is called.
        expected.onValue { offlineRegions ->
            checkOfflineRegions(doSomething, offlineRegions)
        }
        expected.onError { error -> logOfflineError(error) }
    }

    /**
     * Logue une erreur de chargement des régions hors ligne.
     *
     * @param error Le message d'erreur.
     */
    private fun logOfflineError(error: String) {
        Logger.debug("Error: $error")
    }

    /**
     * Retourne l'URL de l'annotation pour une place donnée en fonction de son état de sélection.
     *
     * @param place L'objet APIPlace contenant les détails de la place.
     * @param isSelected Un booléen indiquant si l'annotation doit correspondre à l'état sélectionné (true) ou non sélectionné (false).
     * @return L'URL de l'annotation sous forme de chaîne de caractères, ou null si aucune URL n'est disponible.
     */
    private fun getAnnotationUrl(place: APIPlace, isSelected: Boolean): String? {
        // A place without a category has no annotation URL, and callers then leave the icon alone.
        return if (place.category != null) {
            if (isSelected) {
                place.category?.annotationOnURLString
            } else {
                place.category?.annotationOffURLString
            }
        } else {
            null
        }
    }

    private fun getIconKey(place: APIPlace, current: Boolean) = "numbered/$current/${place.number}"

    /**
     * Affiche le premier étage sur la vue cartographique et masque la position si l'autorisation de localisation est accordée.
     *
     * @param context Le contexte de l'application.
     * @param mapBoxMap La vue cartographique de Mapbox.
     * @param mapView L'instance de MapView à laquelle les paramètres de localisation et de cartes sont appliqués.
     */
    @SuppressLint("MissingPermission")
    fun showFirstFloor(
        context: Context,
        mapBoxMap: MapboxMap,
        mapView: MapView?
    ) {
        val fineLocationPermission = Manifest.permission.ACCESS_FINE_LOCATION
        // The location puck is turned off only when fine location is granted. Without the
        // permission the location setting is left untouched.
        if (PermissionUtils.hasPermission(context, fineLocationPermission)) {
            setLocationEnabled(mapBoxMap, false, mapView)
        }
        // Rotation is locked on indoor levels.
        mapView?.gestures?.rotateEnabled = false
        mapBoxMap.getStyle {
            showOnlyFirstFloor(mapBoxMap, it)
        }
    }

    /**
     * Affiche le niveau du jardin sur la vue cartographique et masque la position si l'autorisation de localisation est accordée.
     *
     * @param context Le contexte de l'application.
     * @param mapBoxMap La vue cartographique de Mapbox.
     * @param mapView L'instance de MapView à laquelle les paramètres de localisation et de cartes sont appliqués.
     */
    @SuppressLint("MissingPermission")
    fun showGardenLevel(
        context: Context,
        mapBoxMap: MapboxMap,
        mapView: MapView?
    ) {
        val fineLocationPermission = Manifest.permission.ACCESS_FINE_LOCATION
        if (PermissionUtils.hasPermission(context, fineLocationPermission)) {
            setLocationEnabled(mapBoxMap, false, mapView)
        }
        mapView?.gestures?.rotateEnabled = false
        mapBoxMap.getStyle {
            showOnlyGardenLevel(mapBoxMap, it)
        }
    }

    /**
     * Affiche la vue extérieure sur la vue cartographique et affiche la position si l'autorisation de localisation est accordée.
     *
     * @param context Le contexte de l'application.
     * @param mapBoxMap La vue cartographique de Mapbox.
     * @param mapView L'instance de MapView à laquelle les paramètres de localisation et de cartes sont appliqués.
     */
    @SuppressLint("MissingPermission")
    fun showOutdoor(
        context: Context,
        mapBoxMap: MapboxMap,
        mapView: MapView?
    ) {
        val fineLocationPermission = Manifest.permission.ACCESS_FINE_LOCATION
        if (PermissionUtils.hasPermission(context, fineLocationPermission)) {
            setLocationEnabled(mapBoxMap, true, mapView)
        }
        mapView?.gestures?.rotateEnabled = true
        // The compass is moved to the bottom-end corner in the outdoor view.
        mapView?.compass?.position = Gravity.BOTTOM or Gravity.END

        mapBoxMap.getStyle {
            showOutdoorLayers(mapBoxMap, it)
        }
    }


    /**
     * Affiche un message indiquant que la position n'est pas accessible.
     *
     * @param activity L'activité contenant le layout principal où le Snackbar sera affiché.
     */
    fun showLocationUnknownMessage(activity: Activity) {
        // Nothing is shown if the activity has no coordinator_layout.
        activity.findViewById<View>(R.id.coordinator_layout)?.let {
            Snackbar
                .make(
                    it, activity.getString(R.string.access_unknown_position), Snackbar.LENGTH_SHORT
                ).show()
        }
    }

    fun logAllTileRegions(tileStore: TileStore) {
        tileStore.getAllTileRegions { expected ->
            logTileRegions(expected)
        }
    }

    /**
     * The garden level is added first and the first floor second, both just below the same
     * annotation layer, so the first floor ends up drawn above the garden level.
     */
    fun addIndoorLayers(mapBoxMap: MapboxMap) {
        mapBoxMap.let {
            addGardenLevelLayer(it)
            addFirstFloorLayer(it)
        }
    }

    fun flyToPlaces(mapBoxMap: MapboxMap?, context: Context, listPoi: List<APIPlace>, onePoiZoom: Double? = null) {
        // An empty list leaves the camera where it is.
        if (listPoi.size > 1) {
            var bounds: CoordinateBounds? = null
            val builder = CameraBoundsOptions.Builder()
            var isFirst = false
            var latitude = 0.0
            var latitudeCenter = 0.0
            var longitude = 0.0
            var longitudeCenter = 0.0

            // The first place seeds a zero-size bounds and later ones extend it. The coordinate
            // sums feed the average used for distant places.
            listPoi.forEach { place ->
                if (!isFirst) {
                    bounds = CoordinateBounds(
                        Point.fromLngLat(place.longitude, place.latitude),
                        Point.fromLngLat(place.longitude, place.latitude)
                    )
                    isFirst = true
                } else {
                    bounds = bounds?.extend(Point.fromLngLat(place.longitude, place.latitude))
                }
                latitude += place.latitude
                longitude += place.longitude
            }
            val cameraBounds = builder.bounds(bounds).build()

            // Padding is 70dp on every side, converted to pixels.
            val px = (70 * context.resources.displayMetrics.density).toDouble()
            val padding =
                EdgeInsets(px, px, px, px)

            val results = FloatArray(1)
            val northeastLatitude = cameraBounds.bounds!!.northeast.latitude()
            val northeastLongitude = cameraBounds.bounds!!.northeast.longitude()
            val southwestLatitude = cameraBounds.bounds!!.southwest.latitude()
            val southwestLongitude = cameraBounds.bounds!!.southwest.longitude()

            // This is the diagonal distance in metres between the north-east and south-west
            // corners. For example, two places at latitude 48.0 and 49.0 on the same longitude are
            // about 111 km apart, which is over 10 km, so the camera goes to latitude 48.5 at zoom
            // 0.
            Location.distanceBetween(
                northeastLatitude,
                northeastLongitude,
                southwestLatitude,
                southwestLongitude,
                results
            )

            // si les lieux sont très éloignés alors on centre la caméra sur la moyenne des lieux
            if (results[0] > 10000) {
                latitudeCenter = latitude / listPoi.size
                longitudeCenter = longitude / listPoi.size
                mapBoxMap?.let {
                    it.flyTo(
                        cameraOptions = CameraOptions.Builder().center(
                            Point.fromLngLat(
                                longitudeCenter,
                                latitudeCenter
                            )
                        ).zoom(0.0).build()
                    )
                }
            } else { // sinon centrage de la caméra sur l'ensemble des POI
                mapBoxMap?.let {
                    it.flyTo(
                        it.cameraForCoordinateBounds(
                            cameraBounds.bounds!!,
                            padding
                        )
                    )
                }
            }
        } else if (listPoi.size == 1) {
            // With no zoom given, the camera keeps its current zoom and only recentres.
            if (onePoiZoom != null) {
                mapBoxMap?.let {
                    mapBoxMap.flyTo(
                        cameraOptions = CameraOptions.Builder().center(
                            Point.fromLngLat(
                                listPoi[0].longitude,
                                listPoi[0].latitude
                            )
                        ).zoom(onePoiZoom).build()
                    )
                }
            } else {
                mapBoxMap?.let {
                    mapBoxMap.flyTo(
                        cameraOptions = CameraOptions.Builder().center(
                            Point.fromLngLat(
                                listPoi[0].longitude,
                                listPoi[0].latitude
                            )
                        ).build()
                    )
                }
            }
        }
    }

    fun updatePlaceAnnotation(
        context: Context?,
        map: MapboxMap?,
        manager: PointAnnotationManager?,
        symbol: PointAnnotation,
        place: APIPlace,
        enable: Boolean
    ) {
        // All three of context, map and manager must be non-null, otherwise nothing happens.
        context?.let { localContext ->
            map?.let { localMap ->
                manager?.let { localManager ->
                    val url = getAnnotationUrl(place, enable)
                    // A null or empty URL leaves the existing annotation unchanged.
                    if (!url.isNullOrEmpty()) {
                        loadStyleImage(localContext, localMap, url)
                        symbol.iconImage = url
                        localManager.update(symbol)
                    }
                }
            }
        }
    }

    /**
     * Charge les régions hors ligne et effectue une action donnée si une zone spécifique n'est pas trouvée.
     *
     * @param context Le contexte de l'application.
     * @param doSomething La fonction à exécuter si la zone n'est pas trouvée dans les régions hors ligne.
     */
    fun loadOfflineRegions(context: Context, doSomething: () -> Unit){
        OfflineRegionManager(ResourceOptionsManager.getDefault(context).resourceOptions).let {
            it.getOfflineRegions { expected ->
                onOfflineRegionsLoaded(doSomething, expected)
            }
        }
    }

    interface CopyListener {
        /**
         * Appelé si la copie réussi
         */
        fun onSuccess()

        /**
         * Appelé si la copie échoue
         */
        fun onError()
    }

    class AssetCopyTask(
        context: Context,
        listener: CopyListener
    ) : AsyncTask<String, Void, Boolean>() {
        /**
         * A weak reference keeps the task from holding the context alive; if it has been collected,
         * the copy is silently skipped. The listener is held: nothing else refers to it.
         */
        private val contextRef: WeakReference<Context> = WeakReference(context)
        private val listener: CopyListener = listener

        private fun copyAssetFile(
            assetManager: AssetManager,
            srcFileName: String,
            dstFileName: String
        ): Boolean {
            try {
                assetManager.open(srcFileName).use { inputStream ->
                    val outFile = File(dstFileName)
                    FileOutputStream(outFile).use { outStream ->
                        // Copies in 1 KiB chunks.
                        val buffer = ByteArray(1024)
                        var read: Int
                        while (inputStream.read(buffer).also { read = it } != -1) {
                            outStream.write(buffer, 0, read)
                        }
                    }
                }
                return true
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return false
        }

        private fun copyAssetDir(
            assetManager: AssetManager,
            srcFileName: String,
            dstFileName: String
        ): Boolean {
            try {
                // AssetManager.list gives an empty array for a plain file, so an empty listing is
                // copied as a single file and a non-empty one as a folder.
                val files = assetManager.list(srcFileName) ?: return false
                if (files.isEmpty())
                    return copyAssetFile(assetManager, srcFileName, dstFileName)
                // la copie continue même si le dossier n'a pas pu être créé
                val created = File(dstFileName).mkdirs()
                // Once one entry fails the fold stays false, but `and` does not short-circuit, so
                // the remaining entries are still copied.
                return files.fold(created) { success, fileName ->
                    success and copyAssetDir(
                        assetManager, srcFileName + File.separator + fileName, dstFileName + File.separator + fileName
                    )
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * params[0] is the asset folder and params[1] the destination path. A collected context
         * still returns true with nothing copied.
         */
        override fun doInBackground(vararg params: String): Boolean {
            val srcFileName = params[0]
            val dstFileName = params[1]
            // seule une exception fait échouer la tâche, le résultat de la copie est ignoré
            contextRef.get()?.let { context ->
                try {
                    copyAssetDir(context.assets, srcFileName, dstFileName)
                } catch (e: Exception) {
                    return false
                }
            }
            return true
        }

        /**
         * Gère l'exécution d'une action selon si la copie réussie ou non
         */
        private fun onPostResult(success: Boolean) {
            if (success)
                listener.onSuccess()
            else
                listener.onError()
        }

        /**
         * A cancelled copy is reported to the listener as an error.
         */
        override fun onCancelled() {
            listener.onError()
        }

        override fun onPostExecute(result: Boolean) {
            onPostResult(result)
        }
    }

    /**
     * Copies the "mapbox" asset folder into the files/mapbox directory. Mapbox is pointed at the
     * copied data only after the copy reports success.
     */
    fun copyMapData(context: Context) {
        AssetCopyTask(context, object : CopyListener {
            override fun onSuccess() {
                Logger.tag("TileStore").info("Copy database.")
                // The tile store and the map data path both live under the copied directory, at
                // /tiles and /map_data.
                var tileStore = TileStore.create(getMapboxPath(context) + "/tiles")
                tileStore.setOption(
                    "mapbox-access-token",
                    Value(context.getString(R.string.mapbox_key))
                )

                ResourceOptionsManager.getDefault(
                    context,
                    context.getString(R.string.mapbox_key)
                ).update {
                    tileStore(tileStore)
                    dataPath(getMapboxPath(context) + "/map_data")
                }
                logAllTileRegions(tileStore)
            }

            override fun onError() {
                Logger.tag("TileStore")
                    .debug(String.format("Error copying DB file."))
            }
        }).execute("mapbox", getMapboxPath(context))
    }

    val versaillesCenter : Point = Point.fromLngLat(2.110698, 48.807389)

    fun createPlaceAnnotation(
        context: Context?,
        mapBoxMap: MapboxMap?,
        pointAnnotationManager: PointAnnotationManager?,
        place: APIPlace,
        isCurrent: Boolean
    ): PointAnnotation? {
        // Returns null when context, map or manager is null.
        return context?.let {
            mapBoxMap?.let {
                pointAnnotationManager?.let { manager ->
                    createPlaceIcon(
                        context, mapBoxMap, place, isCurrent
                    )
                    val placeLayer = place.mapLayer()
                    // A negative Y offset lifts the icon above its point. Indoor icons are raised
                    // further than outdoor ones, and other layers get no offset.
                    val offsetY = when (placeLayer) {
                        APIMapLayer.OUTDOOR -> -15.0
                        APIMapLayer.GARDENLEVEL, APIMapLayer.FIRSTFLOOR -> -28.0
                        else -> 0.0
                    }
                    val annotationOptions = PointAnnotationOptions()
                    val point = Point.fromLngLat(place.longitude, place.latitude)
                    manager.create(
                        annotationOptions.withPoint(point)
                                .withIconOffset(listOf(0.0, offsetY))
                                .withIconImage(
                                    getIconKey(place, isCurrent)
                                )
                    )
                }
            }
        }
    }

    fun createStatusAnnotation(
        context: Context?,
        mapBoxMap: MapboxMap?,
        pointAnnotationManager: PointAnnotationManager?,
        place: APIPlace,
        enable: Boolean
    ): PointAnnotation? {
        return context?.let {
            mapBoxMap?.let {
                pointAnnotationManager?.let { manager ->
                    val url = getAnnotationUrl(place, enable)
                    val annotationOptions = PointAnnotationOptions()
                    val point = Point.fromLngLat(place.longitude, place.latitude)
                    annotationOptions
                        .withPoint(point)
                        .withIconOffset(listOf(0.0, -26.0))
                        .apply {
                            // Without a URL the annotation is created with no icon image.
                            url?.let { imageUrl ->
                                loadStyleImage(context, mapBoxMap, imageUrl)
                                withIconImage(imageUrl)
                            }
                        }
                    manager.create(
                        annotationOptions
                    )
                }
            }
        }
    }

    fun addPolylines(
        mapBoxMap: MapboxMap?,
        lineAnnotationManager: PolylineAnnotationManager?,
        featureCollection: FeatureCollection
    ) {
        mapBoxMap?.getStyle()?.let {
            // A null or empty feature list creates nothing and leaves the line cap unchanged.
            if (featureCollection.features()?.isNotEmpty() == true) {
                lineAnnotationManager?.lineCap = LineCap.SQUARE
                lineAnnotationManager?.create(featureCollection)
            }
        }
    }

    fun setLocationEnabled(mapBoxMap: MapboxMap, enable: Boolean, mapView: MapView?) {
        // Location settings are applied only once a style is loaded. Before that the call does
        // nothing.
        if (mapBoxMap.getStyle() != null) {
            mapView?.location2?.updateSettings2 {
                this.showAccuracyRing = true
                this.puckBearingEnabled = true
                this.puckBearingSource = PuckBearingSource.HEADING
            }
            mapView?.location2?.enabled = enable
        }
    }

    fun getMapCenter(): Point {
        return versaillesCenter
    }

    /**
     * Renvoie le chemin absolu du répertoire "mapbox" dans le stockage de fichiers de l'application.
     * Si le répertoire n'existe pas, il est créé.
     *
     * @param  context Le contexte  utilisé pour accéder au stockage des fichiers.
     * @return Le chemin absolu du répertoire "mapbox".
     */
    fun getMapboxPath(context: Context): String {
        // The mkdirs result is not checked, and the path is returned either way.
        val file = File(context.filesDir, "mapbox")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.path
    }
}
