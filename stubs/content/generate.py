#!/usr/bin/env python3
"""Makes the local content server's data (stubs/content): the content JSON per language
(en, fr, es), alerts, our apps, schedules, the podcast pages, and small placeholder media
(solid-colour PNGs, quiet 6-second PCM WAV tones, the route zips). Run from anywhere: python3 stubs/content/generate.py

Tokens the server (stubs/server) replaces when serving:
  {base}        its own base URL (no trailing slash)
  {audio}       the audio language served (the one asked for when it exists, else the app language)
  "{size:PATH}" the byte length of the file PATH under stubs/content (a JSON number)
  {date+N}      in schedules/default.json: the asked date plus N days (yyyy-MM-dd)
All text is invented.
"""
import json, math, os, struct, zipfile, zlib

ROOT = os.path.dirname(os.path.abspath(__file__))
LANGS = ["en", "fr", "es"]


def w(path, data):
    full = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    mode = "wb" if isinstance(data, bytes) else "w"
    with open(full, mode, **({} if mode == "wb" else {"encoding": "utf-8"})) as f:
        f.write(data)


def png(name, rgb, size=32, level=9):
    """Solid colour RGB PNG; level 0 leaves it uncompressed (so the route zips can shrink it)."""
    raw = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xffffffff)

    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(raw, level)) + chunk(b"IEND", b"")
    w("media/images/" + name, data)
    return name


def wav(name, period, seconds=6.0, rate=8000):
    """Quiet mono 16-bit PCM tone of rate/period Hz, long enough to see a player advance."""
    n = int(seconds * rate)
    frames = b"".join(struct.pack("<h", int(2000 * math.sin(2 * math.pi * i / period))) for i in range(n))
    header = b"RIFF" + struct.pack("<I", 36 + len(frames)) + b"WAVE" \
        + b"fmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate * 2, 2, 16) \
        + b"data" + struct.pack("<I", len(frames))
    w("media/audio/" + name, header + frames)


def zipped(name, files):
    """Audio is stored as is, so a route's zip sizes (shown before download) are those of its audio."""
    full = os.path.join(ROOT, "media/zip", name)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with zipfile.ZipFile(full, "w", zipfile.ZIP_DEFLATED) as z:
        for folder, f in files:
            info = zipfile.ZipInfo(f, date_time=(2024, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_STORED if folder == "audio" else zipfile.ZIP_DEFLATED
            with open(os.path.join(ROOT, "media", folder, f), "rb") as src:
                z.writestr(info, src.read())


def img(name):
    return "{base}/media/images/" + name


def size(path):
    return "{size:media/%s}" % path


def audio(stem):
    return "{base}/media/audio/%s-{audio}.wav" % stem


# ---------------------------------------------------------------- media
COLOURS = {
    "place-10.png": (200, 80, 60), "place-11.png": (230, 160, 40), "place-12.png": (40, 120, 200),
    "promo-301.png": (150, 60, 150), "promo-302.png": (60, 150, 150),
    "media-201.png": (120, 90, 40), "media-202.png": (180, 140, 90), "media-203.png": (90, 140, 180),
    "media-208.png": (80, 170, 80),
    "news-1.png": (210, 60, 110), "news-1-block.png": (240, 200, 80), "news-2.png": (100, 100, 210),
    "news-2-block.png": (170, 210, 240),
    "access-1.png": (60, 60, 60), "access-2.png": (120, 120, 120), "access-3.png": (180, 180, 180),
    "page-1.png": (30, 90, 60),
    # Places of the palace zone (4) and the site-map service categories (8, 9, 28, 29).
    "place-20.png": (90, 60, 30), "place-21.png": (150, 110, 50), "place-22.png": (60, 90, 150),
    "place-23.png": (140, 60, 120), "place-24.png": (200, 120, 120), "place-25.png": (70, 130, 70),
    "place-26.png": (40, 140, 160),
}
for n, c in COLOURS.items():
    png(n, c)
for cid, c in {1: (200, 160, 60), 2: (60, 130, 210), 3: (120, 120, 120), 8: (40, 100, 200), 9: (200, 60, 140),
               28: (40, 160, 120), 29: (230, 110, 30)}.items():
    png("marker-%d-on.png" % cid, c)
    png("marker-%d-off.png" % cid, tuple(x // 2 + 100 for x in c))
    png("picto-%d-on.png" % cid, c, 24)
    png("picto-%d-off.png" % cid, tuple(x // 2 + 100 for x in c), 24)
# Route and station images are left uncompressed: the route image zips hold them.
ROUTE_IMAGES = {"route-2.png": (190, 150, 70), "route-3.png": (70, 160, 90), "route-4.png": (230, 120, 50),
                "place-101.png": (170, 60, 60), "place-102.png": (200, 170, 60), "place-103.png": (110, 80, 160),
                "place-104.png": (60, 160, 110), "place-105.png": (60, 110, 180)}
for n, c in ROUTE_IMAGES.items():
    png(n, c, 32, 0)

# One tone per file: periods of 10 to 33 samples (800 to 242 Hz).
STEMS = ["station-101", "station-102", "station-103", "station-104", "station-105", "poi-12", "media-201", "media-207",
         "media-203"]
for si, stem in enumerate(STEMS):
    for li, lang in enumerate(LANGS):
        wav("%s-%s.wav" % (stem, lang), 10 + si * 3 + li)

ROUTES_STATIONS = {2: [101, 102, 103], 3: [104, 105], 4: [102, 104]}
BONUS_AUDIO = {101: ["media-201", "media-203"], 104: ["media-207"]}
for rid, stations in ROUTES_STATIONS.items():
    zipped("route-%d-images.zip" % rid,
           [("images", "route-%d.png" % rid)] + [("images", "place-%d.png" % s) for s in stations])
    for lang in LANGS:
        files = []
        for s in stations:
            files.append(("audio", "station-%d-%s.wav" % (s, lang)))
            files += [("audio", "%s-%s.wav" % (m, lang)) for m in BONUS_AUDIO.get(s, [])]
        zipped("route-%d-audio-%s.zip" % (rid, lang), files)


# ---------------------------------------------------------------- text
def T(en, fr, es):
    return {"en": en, "fr": fr, "es": es}


def content(lang):
    def t(x):
        return x[lang] if isinstance(x, dict) else x

    areas = [
        {"id": 1, "title": t(T("The Castle", "Le Château", "El Castillo")), "ordering": 1, "heading": 0.0},
        {"id": 2, "title": t(T("The Gardens", "Les Jardins", "Los Jardines")), "ordering": 2, "heading": 12.5},
        {"id": 3, "title": t(T("The Park", "Le Parc", "El Parque")), "ordering": 3, "heading": 25.0},
        # The site map treats zone 4 as the palace (outside, garden level, first floor).
        {"id": 4, "title": t(T("The Palace", "Le Palais", "El Palacio")), "ordering": 4, "heading": 0.0},
    ]
    categories = [
        {"id": cid, "title": t(title),
         "marker_enabled": img("marker-%d-on.png" % cid), "marker_disabled": img("marker-%d-off.png" % cid),
         "picto_enabled": img("picto-%d-on.png" % cid), "picto_disabled": img("picto-%d-off.png" % cid)}
        for cid, title in [(1, T("Rooms", "Salles", "Salas")), (2, T("Fountains", "Fontaines", "Fuentes")),
                           (3, T("Services", "Services", "Servicios")),
                           # The site map's default categories are 1, 8, 9, 28 and 29.
                           (8, T("Information", "Information", "Información")), (9, T("Shops", "Boutiques", "Tiendas")),
                           (28, T("Toilets", "Toilettes", "Aseos")), (29, T("Lifts", "Ascenseurs", "Ascensores"))]
    ]
    sections = [
        {"id": 1, "name": t(T("To see", "À voir", "Para ver")), "categorys": [1, 2], "ordering": 1},
        {"id": 2, "name": t(T("Practical", "Pratique", "Práctico")), "categorys": [3, 8, 9, 28, 29], "ordering": 2},
    ]

    def media(mid, order, title, chapo=None, text=None, image=None, credit=None, audio_stem=None, video=None, url=None):
        return {"id": mid, "ordering": order, "title": t(title), "chapo": t(chapo) if chapo else None,
                "description": t(text) if text else None,
                "image_file": img(image) if image else None, "credit": credit,
                "image_size": size("images/" + image) if image else 0,
                "media_file": audio(audio_stem) if audio_stem else None,
                "media_size": size("audio/%s-{audio}.wav" % audio_stem) if audio_stem else 0,
                "language": "{audio}" if audio_stem else None, "video": video, "url": url}

    bonus_101 = [
        {"id": 401, "type": "audio", "medias": [media(201, 1, T("The architect's notes", "Les notes de l'architecte", "Las notas del arquitecto"),
                                           T("A voice from the building site", "Une voix du chantier", "Una voz de la obra"),
                                           T("Plans and letters read aloud.", "Plans et lettres lus à voix haute.", "Planos y cartas leídos en voz alta."),
                                           "media-201.png", "Studio Lumen", "media-201")]},
        {"id": 402, "type": "image", "medias": [
            media(202, 1, T("The staircase in 1750", "L'escalier en 1750", "La escalera en 1750"),
                  text=T("An engraving of the first steps.", "Une gravure des premières marches.", "Un grabado de los primeros peldaños."),
                  image="media-202.png", credit="Archive of the Estate"),
            media(203, 2, T("The ceiling", "Le plafond", "El techo"),
                  text=T("Painted clouds above the landing.", "Des nuages peints au-dessus du palier.", "Nubes pintadas sobre el rellano."),
                  image="media-203.png", credit="Archive of the Estate", audio_stem="media-203")]},
        {"id": 403, "type": "video", "medias": [media(204, 1, T("Climbing the staircase", "Monter l'escalier", "Subir la escalera"),
                                           T("A two-minute film", "Un film de deux minutes", "Una película de dos minutos"),
                                           video="Xq3pTb7LmZ0")]},
        {"id": 404, "type": "text", "medias": [media(205, 1, T("Marble from three quarries", "Un marbre de trois carrières", "Mármol de tres canteras"),
                                          T("Read more", "En savoir plus", "Saber más"),
                                          T("The red, white and grey stones came from three quarries, each chosen for the colour it gave the light.",
                                            "Les pierres rouges, blanches et grises viennent de trois carrières, chacune choisie pour la couleur qu'elle donne à la lumière.",
                                            "Las piedras rojas, blancas y grises vienen de tres canteras, cada una elegida por el color que da a la luz."))]},
        {"id": 405, "type": "link", "medias": [media(206, 1, T("The staircase online", "L'escalier en ligne", "La escalera en línea"),
                                          text=T("Visit the estate's website", "Visitez le site du domaine", "Visite la web de la finca"),
                                          url="https://www.example.org/estate/staircase")]},
    ]
    bonus_104 = [
        {"id": 406, "type": "audio", "medias": [media(207, 1, T("The gardener's story", "Le récit du jardinier", "El relato del jardinero"),
                                           text=T("How the orange trees spend the winter.", "Comment les orangers passent l'hiver.", "Cómo pasan el invierno los naranjos."),
                                           audio_stem="media-207")]},
        {"id": 407, "type": "image", "medias": [media(208, 1, T("Orange trees in boxes", "Orangers en caisses", "Naranjos en cajas"),
                                           image="media-208.png", credit="Photo Estate Gardens")]},
    ]
    promo_301 = {"id": 301, "title": t(T("Guided tour of the private rooms", "Visite guidée des appartements privés", "Visita guiada de los aposentos privados")),
                 "description": t(T("Book now", "Réserver", "Reservar")), "url": "https://www.example.org/estate/tours",
                 "credit": "Estate Tours", "ordering": 1, "image_file": img("promo-301.png"), "image_size": size("images/promo-301.png")}
    promo_302 = {"id": 302, "title": t(T("Candlelight concert in the Gallery", "Concert aux chandelles dans la Galerie", "Concierto a la luz de las velas en la Galería")),
                 "description": t(T("Learn more", "En savoir plus", "Saber más")), "url": "https://www.example.org/estate/concerts",
                 "credit": "Estate Music", "ordering": 1, "image_file": img("promo-302.png"), "image_size": size("images/promo-302.png")}

    def place(pid, number, zone, cat, layer, lat, lng, title, text, audio_stem=None, transcription=None, alert=None,
              promos=(), bonus=(), links=(), links_title=None, credit="Photo Estate"):
        return {"id": pid, "zone": zone, "category": cat, "number": number, "title": t(title), "description": t(text),
                "alert_message": t(alert) if alert else None,
                "website_url": "https://www.example.org/estate/places/%d" % pid,
                "latitude": lat, "longitude": lng, "map_layer": layer,
                "image_file": img("place-%d.png" % pid), "image_size": size("images/place-%d.png" % pid), "credit": credit,
                "audio_file": audio(audio_stem) if audio_stem else None,
                "audio_size": size("audio/%s-{audio}.wav" % audio_stem) if audio_stem else 0,
                "audio_transcription": t(transcription) if transcription else None,
                "audio_language": "{audio}" if audio_stem else None,
                "blocs_promos": list(promos), "station_medias": list(bonus),
                "links_title": t(links_title) if links_title else None,
                "links": [{"url": u, "description": t(d), "ordering": i + 1} for i, (u, d) in enumerate(links)]}

    def spoken(en, fr, es):
        return T("Transcript. " + en, "Transcription. " + fr, "Transcripción. " + es)

    places = [
        place(10, 0, 1, 3, "roadmap", 48.80452, 2.12310, T("Ticket office", "Billetterie", "Taquilla"),
              T("Tickets and audio guides are sold here.", "Billets et audioguides sont en vente ici.", "Aquí se venden entradas y audioguías."),
              links_title=T("Useful links", "Liens utiles", "Enlaces útiles"),
              links=[("https://www.example.org/estate/tickets", T("Buy tickets online", "Acheter des billets en ligne", "Comprar entradas en línea")),
                     ("https://www.example.org/estate/prices", T("Prices and discounts", "Tarifs et réductions", "Precios y descuentos"))]),
        place(11, 0, 2, 3, "roadmap", 48.80610, 2.11520, T("Garden café", "Café des jardins", "Café de los jardines"),
              T("Drinks and light meals under the lime trees.", "Boissons et repas légers sous les tilleuls.", "Bebidas y comidas ligeras bajo los tilos."),
              alert=T("Closed on rainy days.", "Fermé les jours de pluie.", "Cerrado los días de lluvia."),
              links_title=T("At the café", "Au café", "En el café"),
              links=[("https://www.example.org/estate/cafe/menu", T("See the menu", "Voir la carte", "Ver la carta")),
                     ("https://www.example.org/estate/cafe/booking", T("Book a table", "Réserver une table", "Reservar una mesa")),
                     ("https://www.example.org/estate/cafe/groups", T("Groups", "Groupes", "Grupos"))]),
        place(12, 0, 2, 2, "roadmap", 48.80740, 2.11410, T("North Fountain", "Fontaine du Nord", "Fuente del Norte"),
              T("A fountain of shells and dolphins.", "Une fontaine de coquillages et de dauphins.", "Una fuente de conchas y delfines."),
              audio_stem="poi-12", transcription=spoken("The water falls in three steps.", "L'eau tombe en trois paliers.", "El agua cae en tres escalones.")),
        place(101, 1, 1, 1, "layer-0", 48.80490, 2.12040, T("Grand Staircase", "Grand Escalier", "Gran Escalera"),
              T("The visit begins at the foot of the marble staircase.", "La visite commence au pied de l'escalier de marbre.", "La visita empieza al pie de la escalera de mármol."),
              audio_stem="station-101", transcription=spoken("Look up at the painted ceiling.", "Levez les yeux vers le plafond peint.", "Mire el techo pintado."),
              bonus=bonus_101),
        place(102, 2, 1, 1, "layer-1", 48.80500, 2.12010, T("Gallery of Lights", "Galerie des Lumières", "Galería de las Luces"),
              T("Seventeen windows face seventeen mirrors.", "Dix-sept fenêtres font face à dix-sept miroirs.", "Diecisiete ventanas frente a diecisiete espejos."),
              audio_stem="station-102", transcription=spoken("Count the chandeliers.", "Comptez les lustres.", "Cuente las lámparas."),
              promos=[promo_302]),
        place(103, 3, 1, 1, "layer-0", 48.80530, 2.12080, T("Royal Chapel", "Chapelle royale", "Capilla real"),
              T("White stone and gold under a painted vault.", "Pierre blanche et or sous une voûte peinte.", "Piedra blanca y oro bajo una bóveda pintada."),
              audio_stem="station-103", transcription=spoken("The organ has four keyboards.", "L'orgue a quatre claviers.", "El órgano tiene cuatro teclados.")),
        place(104, 4, 2, 2, "roadmap", 48.80370, 2.11900, T("Orangery Terrace", "Terrasse de l'Orangerie", "Terraza del Invernadero"),
              T("A thousand trees in boxes spend the summer here.", "Mille arbres en caisses passent l'été ici.", "Mil árboles en cajas pasan aquí el verano."),
              audio_stem="station-104", transcription=spoken("Smell the blossom in May.", "Sentez les fleurs en mai.", "Huela las flores en mayo."),
              bonus=bonus_104),
        place(105, 5, 2, 2, "roadmap", 48.80650, 2.11700, T("Basin of the Seasons", "Bassin des Saisons", "Estanque de las Estaciones"),
              T("Four statues for spring, summer, autumn and winter.", "Quatre statues pour le printemps, l'été, l'automne et l'hiver.", "Cuatro estatuas para primavera, verano, otoño e invierno."),
              audio_stem="station-105", transcription=spoken("Winter faces north.", "L'hiver regarde le nord.", "El invierno mira al norte.")),
    ]
    # The palace zone (4) on its three levels, and service places in the gardens and the park.
    places += [
        place(20, 0, 4, 8, "roadmap", 48.80470, 2.12200, T("Palace information desk", "Accueil du Palais", "Información del Palacio"),
              T("Maps and help in the main courtyard.", "Plans et aide dans la cour principale.", "Planos y ayuda en el patio principal.")),
        place(21, 0, 4, 9, "layer-0", 48.80480, 2.12100, T("Palace bookshop", "Librairie du Palais", "Librería del Palacio"),
              T("Books and postcards on the garden level.", "Livres et cartes postales au rez-de-jardin.", "Libros y postales en la planta del jardín.")),
        place(22, 0, 4, 28, "layer-0", 48.80500, 2.12150, T("Garden level toilets", "Toilettes du rez-de-jardin", "Aseos de la planta del jardín"),
              T("Next to the cloakroom.", "À côté du vestiaire.", "Junto al guardarropa.")),
        place(23, 0, 4, 29, "layer-1", 48.80510, 2.12120, T("First floor lift", "Ascenseur du premier étage", "Ascensor del primer piso"),
              T("Step-free access to the state rooms.", "Accès sans marche aux grands appartements.", "Acceso sin escalones a los salones de gala.")),
        place(24, 0, 4, 1, "layer-1", 48.80520, 2.12060, T("Queen's Bedchamber", "Chambre de la Reine", "Alcoba de la Reina"),
              T("Silk walls and a gilded bed.", "Murs de soie et lit doré.", "Paredes de seda y una cama dorada.")),
        place(25, 0, 3, 8, "roadmap", 48.81000, 2.10500, T("Park information point", "Point info du Parc", "Punto de información del Parque"),
              T("Bike hire and maps of the park.", "Location de vélos et plans du parc.", "Alquiler de bicicletas y planos del parque.")),
        place(26, 0, 2, 28, "roadmap", 48.80580, 2.11650, T("Garden toilets", "Toilettes des jardins", "Aseos de los jardines"),
              T("Near the café.", "Près du café.", "Cerca del café.")),
    ]
    coords = {p["id"]: [p["longitude"], p["latitude"]] for p in places}

    def polyline(ids):
        line = [coords[i] for i in ids]
        mid = [[round((a[0] + b[0]) / 2 + 0.0002, 6), round((a[1] + b[1]) / 2, 6)] for a, b in zip(line, line[1:])]
        pts = [p for pair in zip(line, mid + [None]) for p in pair if p is not None]
        return json.dumps({"type": "FeatureCollection", "features": [
            {"type": "Feature", "properties": {}, "geometry": {"type": "LineString", "coordinates": pts}}]})

    def route(rid, order, title, chapo, text, access, layer, duration, children, zone, stations, promos, line):
        return {"id": rid, "ordering": order, "title": t(title), "chapo": t(chapo), "description": t(text),
                "access_description": t(access), "map_layer": layer, "duration": duration, "for_children": children,
                "image_file": img("route-%d.png" % rid), "image_size": size("images/route-%d.png" % rid),
                "image_zip_file": "{base}/media/zip/route-%d-images.zip" % rid,
                "image_zip_size": size("zip/route-%d-images.zip" % rid),
                "audio_zip_file": "{base}/media/zip/route-%d-audio-{audio}.zip" % rid,
                "audio_zip_size": size("zip/route-%d-audio-{audio}.zip" % rid),
                "audio_zip_language": "{audio}", "audio_main_language": "{audio}",
                "zone": zone, "starter_id": stations[0], "stations": stations, "blocs_promos": promos,
                "polyline": polyline(stations) if line else ""}

    routes = [
        route(2, 1, T("The Castle Apartments", "Les Appartements du Château", "Los Aposentos del Castillo"),
              T("The essential tour", "Le parcours essentiel", "El recorrido esencial"),
              T("From the staircase to the chapel, the rooms where the court lived.", "De l'escalier à la chapelle, les pièces où vivait la cour.", "De la escalera a la capilla, las salas donde vivía la corte."),
              T("Entrance A, ground floor.", "Entrée A, rez-de-chaussée.", "Entrada A, planta baja."),
              "layer-0", 45.0, False, 1, [101, 102, 103], [promo_301], True),
        route(3, 2, T("Garden Walk", "Promenade aux jardins", "Paseo por los jardines"),
              T("Fountains and terraces", "Fontaines et terrasses", "Fuentes y terrazas"),
              T("An open-air walk from the orangery to the basins.", "Une promenade en plein air de l'orangerie aux bassins.", "Un paseo al aire libre del invernadero a los estanques."),
              T("Through the west gate.", "Par la grille ouest.", "Por la verja oeste."),
              "roadmap", 90.0, False, 2, [104, 105], [], True),
        route(4, 3, T("Little Explorers", "Petits explorateurs", "Pequeños exploradores"),
              T("For children from 6", "Pour les enfants dès 6 ans", "Para niños desde 6 años"),
              T("A short hunt for mirrors and orange trees.", "Une courte chasse aux miroirs et aux orangers.", "Una breve búsqueda de espejos y naranjos."),
              T("Start at the Gallery of Lights.", "Départ à la Galerie des Lumières.", "Salida en la Galería de las Luces."),
              "roadmap", 30.0, True, 1, [102, 104], [], False),
    ]
    groups = [
        {"id": 1, "title": t(T("Royal Apartments", "Appartements royaux", "Aposentos reales")),
         "description": t(T("The state rooms of the first floor.", "Les grands appartements du premier étage.", "Los salones de gala del primer piso.")),
         "zone": 1, "point_of_interests": [101, 102, 103]},
        {"id": 2, "title": t(T("Water Features", "Jeux d'eau", "Juegos de agua")),
         "description": t(T("Fountains and basins of the gardens.", "Fontaines et bassins des jardins.", "Fuentes y estanques de los jardines.")),
         "zone": 2, "point_of_interests": [104, 105, 12]},
        {"id": 3, "title": t(T("Treasures of the Palace", "Trésors du Palais", "Tesoros del Palacio")),
         "description": t(T("A bookshop, a bedchamber and the courtyard desk.", "Une librairie, une chambre et l'accueil de la cour.", "Una librería, una alcoba y la información del patio.")),
         "zone": 4, "point_of_interests": [20, 21, 24]},
    ]
    accesses = [
        {"id": 1, "title": t(T("By train", "En train", "En tren")), "chapo": t(T("25 minutes from the city", "À 25 minutes de la ville", "A 25 minutos de la ciudad")),
         "description": t(T("Trains leave every quarter of an hour; the castle is a ten-minute walk from the station.",
                            "Un train part tous les quarts d'heure ; le château est à dix minutes à pied de la gare.",
                            "Sale un tren cada cuarto de hora; el castillo está a diez minutos a pie de la estación.")),
         "image": img("access-1.png"), "ordering": 1, "group": 1,
         "links": [{"id": 1, "title": t(T("Train timetable", "Horaires des trains", "Horario de trenes")), "url": "https://www.example.org/transport/trains"},
                   {"id": 2, "title": t(T("Station map", "Plan de la gare", "Plano de la estación")), "url": "https://www.example.org/transport/station"}]},
        {"id": 2, "title": t(T("By car", "En voiture", "En coche")), "chapo": t(T("Parking at the main gate", "Parking à la grille principale", "Aparcamiento en la verja principal")),
         "description": t(T("Two car parks open from 8 am.", "Deux parkings ouverts dès 8 h.", "Dos aparcamientos abiertos desde las 8.")),
         "image": img("access-2.png"), "ordering": 2, "group": 2,
         "links": [{"id": 3, "title": t(T("Parking rates", "Tarifs du parking", "Tarifas del aparcamiento")), "url": "https://www.example.org/transport/parking"}]},
        {"id": 3, "title": t(T("By bus", "En bus", "En autobús")), "chapo": t(T("Line 7, stop Castle", "Ligne 7, arrêt Château", "Línea 7, parada Castillo")),
         "description": t(T("Buses run every twenty minutes.", "Les bus passent toutes les vingt minutes.", "Los autobuses pasan cada veinte minutos.")),
         "image": img("access-3.png"), "ordering": 3, "group": None,
         "links": [{"id": 4, "title": t(T("Bus network", "Réseau de bus", "Red de autobuses")), "url": "https://www.example.org/transport/bus"}]},
    ]
    faqs = [
        {"id": 1, "title": t(T("Tickets", "Billets", "Entradas")), "entries": [
            {"id": 1, "question": t(T("Do I need to book in advance?", "Faut-il réserver à l'avance ?", "¿Hay que reservar con antelación?")),
             "description": t(T("Booking a time slot is advised in summer.", "Réserver un créneau est conseillé en été.", "Se aconseja reservar una franja horaria en verano."))},
            {"id": 2, "question": t(T("Is the audio guide included?", "L'audioguide est-il inclus ?", "¿Está incluida la audioguía?")),
             "description": t(T("Yes, this app is free for every visitor.", "Oui, cette application est gratuite pour tous.", "Sí, esta aplicación es gratuita para todos."))}]},
        {"id": 2, "title": t(T("Accessibility", "Accessibilité", "Accesibilidad")), "entries": [
            {"id": 3, "question": t(T("Can wheelchairs reach the first floor?", "Les fauteuils roulants accèdent-ils au premier étage ?", "¿Pueden las sillas de ruedas llegar al primer piso?")),
             "description": t(T("A lift is available at entrance A.", "Un ascenseur est disponible à l'entrée A.", "Hay un ascensor en la entrada A.")),
             "linkTitle": t(T("Accessible visit", "Visite accessible", "Visita accesible")), "linkURLString": "https://www.example.org/estate/accessibility"},
            {"id": 4, "question": t(T("Are pushchairs allowed?", "Les poussettes sont-elles admises ?", "¿Se admiten cochecitos?")),
             "description": t(T("Yes, except in the chapel.", "Oui, sauf dans la chapelle.", "Sí, salvo en la capilla."))}]},
    ]

    def block(kind, text=None, video=None, credit=None, picture=None, url=None):
        return {"type": kind, "description": t(text) if text else None, "video": video, "credit": credit,
                "picture": img(picture) if picture else None, "url": url}

    news = [
        {"id": 1, "ordering": 1, "category": t(T("Event", "Événement", "Evento")),
         "chapo": t(T("Every Saturday in July", "Tous les samedis de juillet", "Todos los sábados de julio")),
         "title": t(T("Summer Night Festival", "Festival des nuits d'été", "Festival de las noches de verano")),
         "image": img("news-1.png"),
         "description": t(T("Music and lanterns in the gardens after dark.", "Musique et lanternes dans les jardins à la nuit tombée.", "Música y farolillos en los jardines al anochecer.")),
         "name": t(T("Summer Night Festival", "Festival des nuits d'été", "Festival de las noches de verano")), "main_news": True,
         "content_blocs": [
             block("title", T("A night in the gardens", "Une nuit aux jardins", "Una noche en los jardines")),
             block("heading", T("Programme", "Programme", "Programa")),
             block("text", T("Gates open at 8 pm; the fireworks start at 11 pm.", "Ouverture des grilles à 20 h ; feu d'artifice à 23 h.", "Apertura de puertas a las 20 h; fuegos artificiales a las 23 h.")),
             block("image", T("The lantern walk", "La promenade aux lanternes", "El paseo de los farolillos"), credit="Photo Estate Events", picture="news-1-block.png"),
             block("video", T("Last year's festival", "Le festival de l'an dernier", "El festival del año pasado"), video="Lm4sQ9tYh2c"),
             block("link", T("Book your evening", "Réservez votre soirée", "Reserve su velada"), url="https://www.example.org/estate/festival"),
         ]},
        {"id": 2, "ordering": 2, "category": t(T("News", "Actualité", "Noticias")),
         "chapo": t(T("After two years of work", "Après deux ans de travaux", "Tras dos años de obras")),
         "title": t(T("Chapel ceiling restored", "Le plafond de la chapelle restauré", "Restaurado el techo de la capilla")),
         "image": img("news-2.png"),
         "description": t(T("The painted vault shines again.", "La voûte peinte brille à nouveau.", "La bóveda pintada vuelve a brillar.")),
         "name": t(T("Restoration", "Restauration", "Restauración")), "main_news": False,
         "content_blocs": [
             block("heading", T("Two years of work", "Deux ans de travaux", "Dos años de obras")),
             block("text", T("Twelve restorers cleaned four hundred square metres of paint.", "Douze restaurateurs ont nettoyé quatre cents mètres carrés de peinture.", "Doce restauradores limpiaron cuatrocientos metros cuadrados de pintura.")),
             block("image", T("The vault after cleaning", "La voûte après nettoyage", "La bóveda tras la limpieza"), credit="Photo Estate Heritage", picture="news-2-block.png"),
         ]},
    ]
    pages = [
        {"id": 1, "title": t(T("Discover the estate", "Découvrir le domaine", "Descubrir la finca")),
         "description": t(T("Three centuries of history between the castle, the gardens and the park.",
                     "Trois siècles d'histoire entre le château, les jardins et le parc.",
                     "Tres siglos de historia entre el castillo, los jardines y el parque.")),
         "content_blocs": [
             block("text", T("The estate covers eight hundred hectares.", "Le domaine s'étend sur huit cents hectares.", "La finca se extiende por ochocientas hectáreas.")),
             block("image", T("The castle seen from the park", "Le château vu du parc", "El castillo visto desde el parque"), credit="Photo Estate", picture="page-1.png"),
             block("video", T("The estate from the air", "Le domaine vu du ciel", "La finca desde el aire"), video="Pw8cR1nVx5k"),
         ]},
    ]
    homes = [{"point_of_interests": [102, 104, 11]}]
    geofences = [
        {"id": 1, "target": "poi", "target_id": 104, "radius": 40.0, "latitude": 48.80370, "longitude": 2.11900,
         "title": t(T("You are at the Orangery", "Vous êtes à l'Orangerie", "Está en el Invernadero")),
         "body": t(T("Listen to station 4.", "Écoutez la station 4.", "Escuche la estación 4.")), "lang": lang, "identifier": "orangery"},
        {"id": 2, "target": "route", "target_id": 3, "radius": 150.0, "latitude": 48.80600, "longitude": 2.11600,
         "title": t(T("Welcome to the gardens", "Bienvenue aux jardins", "Bienvenido a los jardines")),
         "body": t(T("Start the Garden Walk.", "Commencez la promenade aux jardins.", "Empiece el paseo por los jardines.")), "lang": lang, "identifier": "gardens"},
    ]
    return {"access": accesses, "categories": categories, "point_of_interests": places, "geofences": geofences,
            "groups": groups, "parcours": routes, "zones": areas, "sys_apps_pages": pages, "news": news,
            "app_homes": homes, "app_sections": sections, "faq_categories": faqs}


def alerts(lang):
    def t(x):
        return x[lang]
    return [
        {"id": 1, "title": t(T("Evening opening", "Ouverture en soirée", "Apertura nocturna")),
         "content": t(T("The castle stays open until 10 pm on Saturdays.", "Le château reste ouvert jusqu'à 22 h le samedi.", "El castillo abre hasta las 22 h los sábados.")),
         "alert_date": "2020-01-01", "alert_date_end": "2099-12-31", "url": "https://www.example.org/estate/evenings", "target": "homepage"},
        {"id": 2, "title": t(T("Royal Chapel closed", "Chapelle royale fermée", "Capilla real cerrada")),
         "content": t(T("The chapel is closed this week for maintenance.", "La chapelle est fermée cette semaine pour entretien.", "La capilla está cerrada esta semana por mantenimiento.")),
         "alert_date": "2020-01-01", "alert_date_end": "2099-12-31", "url": "https://www.example.org/estate/chapel", "target": "hours"},
        {"id": 3, "title": t(T("Spring fair", "Foire de printemps", "Feria de primavera")),
         "content": t(T("This alert is over.", "Cette alerte est terminée.", "Este aviso ha terminado.")),
         "alert_date": "2020-03-01", "alert_date_end": "2020-03-31", "url": None, "target": "homepage"},
    ]


def apps():
    def app(pkg, title, text):
        return {"id": pkg, "title": title, "description": text}
    data = {}
    for lang in LANGS:
        data[lang] = [
            app("com.example.estate.kids", T("Estate Quest", "Quête au domaine", "Misión en la finca")[lang],
                T("A treasure hunt for children.", "Une chasse au trésor pour les enfants.", "Una búsqueda del tesoro para niños.")[lang]),
            app("com.example.estate.gardens", T("Gardens in Bloom", "Jardins en fleurs", "Jardines en flor")[lang],
                T("What flowers where, month by month.", "Quelles fleurs, où, mois par mois.", "Qué flores y dónde, mes a mes.")[lang]),
        ]
    return data




def schedules():
    def ev(occurs, start="", end=""):
        return {"occurs": occurs, "start_hour": start, "end_hour": end}

    def day(n, closed, start="", end="", last="", attendance="", music=False, fountains=False, night=False):
        return {"date": "{date+%d}" % n, "closed": closed, "start_hour": start, "end_hour": end,
                "attendance": attendance, "last_admission": last,
                "jardins_musicaux": ev(music, "9h00", "19h00") if music else ev(False),
                "grandes_eaux_musicales": ev(fountains, "10h00", "17h00") if fountains else ev(False),
                "grandes_eaux_nocturnes": ev(night, "20h30", "23h00") if night else ev(False)}

    levels = ["cal-importante", "cal-soutenue", "cal-moyenne", "cal-faible", "cal-moyenne", "cal-soutenue", "cal-importante"]
    palace = [day(n, n == 1, *(("9h00", "18h30", "18h00", levels[n]) if n != 1 else ())) for n in range(7)]
    gardens = [day(n, False, "8h00", "20h30", "20h00", "", music=n in (2, 4), fountains=n in (0, 5, 6), night=n == 5) for n in range(7)]
    trianon = [day(n, n == 1, *(("12h00", "18h30", "18h00", levels[n]) if n != 1 else ())) for n in range(7)]
    coach = [day(n, n in (1, 3), *(("12h30", "18h30", "18h00") if n not in (1, 3) else ())) for n in range(7)]
    park = [day(n, False, "7h00", "20h30", "20h00") for n in range(7)]
    return [{"id": "11", "dates": palace}, {"id": "12", "dates": gardens}, {"id": "14", "dates": trianon},
            {"id": "15", "dates": coach}, {"id": "1221", "dates": park}]


def dump(path, data):
    w(path, json.dumps(data, ensure_ascii=False, indent=1) + "\n")


for lang in LANGS:
    dump("%s/information.json" % lang, content(lang))
    dump("%s/alerts.json" % lang, alerts(lang))
dump("apps.json", apps())
default = schedules()
dump("schedules/default.json", default)
# One stored date: Christmas Day, the palace and Trianon closed, the gardens open.
christmas = json.loads(json.dumps(default))
for s in christmas:
    for i, d in enumerate(s["dates"]):
        d["date"] = "2026-12-%02d" % (25 + i) if 25 + i <= 31 else "2027-01-%02d" % (25 + i - 31)
        if s["id"] in ("11", "14", "15") and i == 0:
            for k in ("start_hour", "end_hour", "last_admission", "attendance"):
                d[k] = ""
            d["closed"] = True
    s["dates"][0]["grandes_eaux_musicales"] = {"occurs": False, "start_hour": "", "end_hour": ""}
dump("schedules/2026-12-25.json", christmas)

# The podcast page (settings podcast_url: /podcasts/) and one episode page on this server.
PAGE = """<!DOCTYPE html>
<html lang="fr"><head><meta charset="utf-8"><title>%s</title></head>
<body>
%s
</body></html>
"""
w("podcasts/index.html", PAGE % ("Podcasts", """<h1>Podcasts</h1>
<ul>
<li><a id="episode-1" href="/podcasts/episode-1.html">Épisode 1 : Le Grand Escalier</a></li>
<li><a id="episode-2" href="https://example.org/podcasts/episode-2">Épisode 2 : Les jardins en hiver</a></li>
<li><a id="episode-3" href="https://example.org/podcasts/episode-3">Épisode 3 : La Galerie des Lumières</a></li>
</ul>"""))
w("podcasts/episode-1.html", PAGE % ("Épisode 1", """<h1>Épisode 1 : Le Grand Escalier</h1>
<p>Trois architectes, un escalier de marbre.</p>
<p><a id="back" href="/podcasts/">Tous les épisodes</a></p>"""))

# The privacy policy page (settings privacy_policy_url: /media/privacy_policy.html), public like the podcast pages.
w("media/privacy_policy.html", PAGE % ("Privacy policy", """<h1>Privacy policy</h1>
<p>The audio guide keeps your favourites and settings on your device. Anonymous visit statistics help us improve the tours.</p>
<p><a id="contact" href="https://www.example.org/estate/privacy-contact">Contact our data protection officer</a></p>"""))
