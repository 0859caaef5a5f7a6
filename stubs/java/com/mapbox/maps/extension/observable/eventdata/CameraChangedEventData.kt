// Stand-in for com.mapbox.maps.extension.observable.eventdata.CameraChangedEventData of the Mapbox
// Maps SDK v10: data of a camera-changed event. The app only names it as a parameter type, and
// nothing here sends the event.
package com.mapbox.maps.extension.observable.eventdata

class CameraChangedEventData
