#!/usr/bin/env python3
# Writes the game's resources: src/main/resources/res/data.res and src/main/resources/fondtest1.png.
# The art is blank placeholder art (one-colour PNGs, fonts whose glyphs are plain boxes) and the
# music a short MIDI tune; the texts below are the game's texts. Run from the project's root:
#   python3 tools/make_resources.py
import struct, zlib

RES = "src/main/resources/"

def png(w, h, pixel):
    # pixel(x, y) gives the RGBA colour of each pixel
    raw = b"".join(b"\0" + b"".join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

def font(width, ascent, descent, color):
    # Glyph sheet: a box cell (the box ends on the baseline) and an empty cell for the space.
    h = ascent + descent
    sheet = png(width * 2, h, lambda x, y: color if 3 <= y < ascent and x < width - 1 else (0, 0, 0, 0))
    glyphs = struct.pack(">H", 224)
    for c in range(32, 256):
        x, w = (width, 4) if c == 32 else (0, width)
        glyphs += struct.pack(">HHHHH", c, x, 0, w, h)
    return glyphs + sheet

def midi():
    # Format 0, one track: a short tune on the piano, 96 ticks per quarter note.
    events = b"\x00\xc0\x00"
    for note in (60, 64, 67, 72, 67, 64, 60):
        events += bytes([0, 0x90, note, 96]) + bytes([0x60, 0x80, note, 0])
    events += b"\x00\xff\x2f\x00"
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(events)) + events

# Texts: "\u00b6" splits lines, "|" splits languages (French, English, German, Spanish, Italian,
# Portuguese). French (language 0) has five flower phrases, the others two.
L = "\u00b6"
def langs(*parts):
    return "|".join(L.join(p) for p in parts)

TEXTS = {
    0: "LoveTest",
    1: langs(["Menu", "Love Test", "Test d'amour", "La marguerite", "Plus de jeux", "Options", "Aide", "\u00c0 propos", "Quitter", "Appuyez sur une touche"],
             ["Menu", "Love Test", "Love test", "Daisy game", "More games", "Options", "Help", "About", "Exit", "Press a key"],
             ["Men\u00fc", "Love Test", "Liebestest", "G\u00e4nsebl\u00fcmchen", "Mehr Spiele", "Optionen", "Hilfe", "\u00dcber", "Beenden", "Taste dr\u00fccken"],
             ["Men\u00fa", "Love Test", "Test de amor", "La margarita", "M\u00e1s juegos", "Opciones", "Ayuda", "Acerca de", "Salir", "Pulsa una tecla"],
             ["Menu", "Love Test", "Test d'amore", "La margherita", "Altri giochi", "Opzioni", "Aiuto", "Info", "Esci", "Premi un tasto"],
             ["Menu", "Love Test", "Teste de amor", "O malmequer", "Mais jogos", "Op\u00e7\u00f5es", "Ajuda", "Sobre", "Sair", "Prima uma tecla"]),
    2: langs(["Test d'amour", "Voulez-vous calculer votre compatibilit\u00e9 amoureuse ?"],
             ["Love test", "Do you want to work out your love compatibility?"],
             ["Liebestest", "Wollt ihr eure Liebe berechnen?"],
             ["Test de amor", "\u00bfQuieres calcular vuestra compatibilidad?"],
             ["Test d'amore", "Vuoi calcolare la vostra compatibilit\u00e0?"],
             ["Teste de amor", "Quer calcular a vossa compatibilidade?"]),
    3: langs(["Options", "Langue", "Son"], ["Options", "Language", "Sound"], ["Optionen", "Sprache", "Ton"],
             ["Opciones", "Idioma", "Sonido"], ["Opzioni", "Lingua", "Suono"], ["Op\u00e7\u00f5es", "L\u00edngua", "Som"]),
    4: langs(["Son", "Activer le son ?"], ["Sound", "Turn the sound on?"], ["Ton", "Ton einschalten?"],
             ["Sonido", "\u00bfActivar el sonido?"], ["Suono", "Attivare il suono?"], ["Som", "Ligar o som?"]),
    5: "|".join(L.join([h, "Fran\u00e7ais", "English", "Deutsch", "Espa\u00f1ol", "Italiano", "Portugu\u00eas"])
                for h in ("Langue", "Language", "Sprache", "Idioma", "Lingua", "L\u00edngua")),
    6: langs(["Aide", "Test d'amour : entrez deux pr\u00e9noms avec les touches 2 \u00e0 9. Appuyez plusieurs fois sur une touche pour changer de lettre, la touche droite efface. Le jeu calcule votre compatibilit\u00e9 en comptant les lettres des deux pr\u00e9noms.",
              "La marguerite : choisissez une fleur, puis arrachez les p\u00e9tales un \u00e0 un avec 5, ou tous d'un coup avec la touche droite. Le dernier p\u00e9tale dit la v\u00e9rit\u00e9."],
             ["Help", "Love test: type two first names with the keys 2 to 9. Press a key again to change its letter, the right key deletes. The game works out your compatibility by counting the letters of both names.",
              "Daisy game: choose a flower, then pluck its petals one at a time with 5, or all at once with the right key. The last petal tells the truth."],
             ["Hilfe", "Liebestest: gib zwei Vornamen mit den Tasten 2 bis 9 ein. Dr\u00fccke eine Taste erneut, um den Buchstaben zu wechseln, die rechte Taste l\u00f6scht. Das Spiel z\u00e4hlt die Buchstaben beider Namen.",
              "G\u00e4nsebl\u00fcmchen: w\u00e4hle eine Blume und zupfe die Bl\u00e4tter einzeln mit 5 oder alle auf einmal mit der rechten Taste. Das letzte Blatt sagt die Wahrheit."],
             ["Ayuda", "Test de amor: escribe dos nombres con las teclas 2 a 9. Pulsa otra vez una tecla para cambiar de letra, la tecla derecha borra. El juego cuenta las letras de los dos nombres.",
              "La margarita: elige una flor y arranca los p\u00e9talos uno a uno con 5, o todos a la vez con la tecla derecha. El \u00faltimo p\u00e9talo dice la verdad."],
             ["Aiuto", "Test d'amore: scrivi due nomi con i tasti da 2 a 9. Premi di nuovo un tasto per cambiare lettera, il tasto destro cancella. Il gioco conta le lettere dei due nomi.",
              "La margherita: scegli un fiore e strappa i petali uno alla volta con 5, o tutti insieme con il tasto destro. L'ultimo petalo dice la verit\u00e0."],
             ["Ajuda", "Teste de amor: escreva dois nomes com as teclas 2 a 9. Prima de novo uma tecla para mudar a letra, a tecla direita apaga. O jogo conta as letras dos dois nomes.",
              "O malmequer: escolha uma flor e arranque as p\u00e9talas uma a uma com 5, ou todas de uma vez com a tecla direita. A \u00faltima p\u00e9tala diz a verdade."]),
    7: langs(["\u00c0 propos", "Version %1", "Love Test : le test d'amour et la marguerite."],
             ["About", "Version %1", "Love Test: the love test and the daisy game."],
             ["\u00dcber", "Version %1", "Love Test: Liebestest und G\u00e4nsebl\u00fcmchen."],
             ["Acerca de", "Versi\u00f3n %1", "Love Test: el test de amor y la margarita."],
             ["Info", "Versione %1", "Love Test: il test d'amore e la margherita."],
             ["Sobre", "Vers\u00e3o %1", "Love Test: o teste de amor e o malmequer."]),
    8: langs(["Quitter", "Voulez-vous vraiment quitter ?"], ["Exit", "Do you really want to exit?"],
             ["Beenden", "Wirklich beenden?"], ["Salir", "\u00bfSeguro que quieres salir?"],
             ["Esci", "Vuoi davvero uscire?"], ["Sair", "Quer mesmo sair?"]),
    9: langs(["Premier pr\u00e9nom", "Touches 2 \u00e0 9, droite efface"], ["First name", "Keys 2 to 9, right deletes"],
             ["Erster Vorname", "Tasten 2 bis 9, rechts l\u00f6scht"], ["Primer nombre", "Teclas 2 a 9, derecha borra"],
             ["Primo nome", "Tasti da 2 a 9, destro cancella"], ["Primeiro nome", "Teclas 2 a 9, direita apaga"]),
    10: langs(["Second pr\u00e9nom", "Touches 2 \u00e0 9, droite efface"], ["Second name", "Keys 2 to 9, right deletes"],
              ["Zweiter Vorname", "Tasten 2 bis 9, rechts l\u00f6scht"], ["Segundo nombre", "Teclas 2 a 9, derecha borra"],
              ["Secondo nome", "Tasti da 2 a 9, destro cancella"], ["Segundo nome", "Teclas 2 a 9, direita apaga"]),
    11: langs(["%1 et %2", "Calculons votre amour !"], ["%1 and %2", "Let us work out your love!"],
              ["%1 und %2", "Wir berechnen eure Liebe!"], ["%1 y %2", "\u00a1Calculemos vuestro amor!"],
              ["%1 e %2", "Calcoliamo il vostro amore!"], ["%1 e %2", "Vamos calcular o vosso amor!"]),
    12: langs(["et"], ["and"], ["und"], ["y"], ["e"], ["e"]),
    13: langs(["La marguerite", "Voulez-vous effeuiller la marguerite ?"], ["Daisy game", "Do you want to pluck the daisy?"],
              ["G\u00e4nsebl\u00fcmchen", "Willst du das G\u00e4nsebl\u00fcmchen zupfen?"], ["La margarita", "\u00bfQuieres deshojar la margarita?"],
              ["La margherita", "Vuoi sfogliare la margherita?"], ["O malmequer", "Quer desfolhar o malmequer?"]),
    14: langs(["Choisissez une fleur"], ["Choose a flower"], ["W\u00e4hle eine Blume"], ["Elige una flor"],
              ["Scegli un fiore"], ["Escolha uma flor"]),
    15: langs(["Appuyez sur 5", "Il m'aime...", "un peu", "beaucoup", "passionn\u00e9ment", "\u00e0 la folie", "pas du tout"],
              ["Press 5", "Loves me...", "loves me", "loves me not"],
              ["Dr\u00fccke 5", "Er liebt mich...", "er liebt mich", "er liebt mich nicht"],
              ["Pulsa 5", "Me quiere...", "me quiere", "no me quiere"],
              ["Premi 5", "M'ama...", "m'ama", "non m'ama"],
              ["Prima 5", "Bem-me-quer...", "bem-me-quer", "mal-me-quer"]),
    16: langs(["Pause - appuyez sur une touche"], ["Paused - press a key"], ["Pause - Taste dr\u00fccken"],
              ["Pausa - pulsa una tecla"], ["Pausa - premi un tasto"], ["Pausa - prima uma tecla"]),
    17: langs(["Continuer", "Aide", "Menu principal", "Quitter", "\u00cates-vous s\u00fbr ?"],
              ["Continue", "Help", "Main menu", "Exit", "Are you sure?"],
              ["Weiter", "Hilfe", "Hauptmen\u00fc", "Beenden", "Bist du sicher?"],
              ["Continuar", "Ayuda", "Men\u00fa principal", "Salir", "\u00bfEst\u00e1s seguro?"],
              ["Continua", "Aiuto", "Menu principale", "Esci", "Sei sicuro?"],
              ["Continuar", "Ajuda", "Menu principal", "Sair", "Tem a certeza?"]),
    18: langs(["Plus de jeux :", ""], ["More games:", ""], ["Mehr Spiele:", ""], ["M\u00e1s juegos:", ""],
              ["Altri giochi:", ""], ["Mais jogos:", ""]),
}

# Results 19-66: one per five-point band from 20 to 99 and outcome (0: first+second scored higher,
# 1: second+first scored higher, 2: a tie), written as the band, its verdict and the outcome.
VERDICTS = [("Plut\u00f4t amis.", "Rather friends.", "Eher Freunde.", "M\u00e1s bien amigos.", "Meglio amici.", "Mais amigos."),
            ("Cela peut marcher.", "It can work.", "Das kann klappen.", "Puede funcionar.", "Pu\u00f2 funzionare.", "Pode resultar."),
            ("Un beau couple !", "A lovely couple!", "Ein sch\u00f6nes Paar!", "\u00a1Una bonita pareja!", "Una bella coppia!", "Um belo casal!"),
            ("Le grand amour !", "True love!", "Die gro\u00dfe Liebe!", "\u00a1El gran amor!", "Il grande amore!", "O grande amor!")]
OUTCOMES = [("Le premier aime plus fort.", "The first loves more.", "Der Erste liebt mehr.", "El primero ama m\u00e1s.", "Il primo ama di pi\u00f9.", "O primeiro ama mais."),
            ("Le second aime plus fort.", "The second loves more.", "Der Zweite liebt mehr.", "El segundo ama m\u00e1s.", "Il secondo ama di pi\u00f9.", "O segundo ama mais."),
            ("Un amour \u00e9gal.", "An equal love.", "Gleiche Liebe.", "Un amor igual.", "Un amore uguale.", "Um amor igual.")]
for band in range(16):
    low = 20 + band * 5
    for k in range(3):
        TEXTS[19 + band * 3 + k] = "|".join("%d-%d%%: %s %s" % (low, low + 4, VERDICTS[band // 4][n], OUTCOMES[k][n])
                                            for n in range(6))

WHITE, DARK = (255, 255, 255, 255), (80, 0, 40, 255)
BLOCKS = {67: font(10, 18, 1, WHITE), 70: font(7, 12, 3, WHITE), 68: font(7, 12, 3, WHITE),
          69: font(7, 12, 3, DARK), 71: font(6, 9, 3, DARK), 72: midi()}
# Images: id -> (width, height, colour); 99 has its normal row on top, its highlighted row below.
IMAGES = {73: (64, 16, (255, 255, 255)), 74: (16, 16, (255, 220, 0)), 75: (40, 40, (255, 220, 0)),
          76: (8, 8, (255, 4, 91)), 77: (208, 137, (120, 200, 120)), 78: (76, 16, (255, 255, 255)),
          79: (40, 30, (255, 120, 170)), 80: (20, 20, (255, 120, 170)), 81: (208, 73, (255, 180, 200)),
          82: (208, 73, (200, 180, 255)), 83: (208, 73, (255, 240, 160)), 84: (208, 73, (180, 230, 255)),
          85: (60, 24, (255, 255, 255)), 86: (100, 16, (60, 60, 60)), 87: (8, 8, (255, 255, 255)),
          88: (64, 24, (255, 180, 200)), 89: (64, 24, (200, 180, 255)), 90: (64, 24, (255, 240, 160)),
          91: (64, 24, (180, 230, 255)), 92: (64, 24, (255, 255, 255)), 93: (208, 60, (200, 30, 90)),
          94: (180, 150, (255, 224, 236)), 95: (176, 20, (200, 0, 60)), 96: (100, 20, (200, 0, 60)),
          97: (20, 100, (255, 40, 80)), 98: (128, 130, (255, 120, 170)), 99: (36, 48, None),
          100: (112, 56, (255, 255, 255)), 101: (112, 56, (255, 255, 255)), 102: (112, 56, (255, 255, 255)),
          103: (112, 56, (255, 255, 255)), 104: (155, 16, (200, 0, 60)), 105: (68, 15, (120, 0, 50)),
          106: (68, 15, (120, 0, 50)), 107: (50, 11, (255, 255, 255)), 108: (50, 11, (255, 255, 255)),
          109: (120, 20, (255, 60, 120)), 110: (120, 20, (255, 150, 180)), 111: (120, 20, (160, 160, 160)),
          112: (160, 100, (255, 80, 140)), 113: (26, 60, (60, 160, 60))}
for i, (w, h, rgb) in IMAGES.items():
    BLOCKS[i] = png(w, h, lambda x, y, rgb=rgb: rgb + (255,) if rgb else ((150, 20, 70, 255), (255, 105, 168, 255))[y // 24])

def utf(s):
    data = s.encode("utf-8")
    return struct.pack(">H", len(data)) + data

items = [utf(TEXTS[i]) if i in TEXTS else struct.pack(">I", len(BLOCKS[i])) + BLOCKS[i] for i in range(114)]
offset = 26 + 4 + 4 * len(items)
table = b""
for item in items:
    table += struct.pack(">I", offset)
    offset += len(item)
body = struct.pack(">I", 0) + table + b"".join(items)
with open(RES + "res/data.res", "wb") as f:
    f.write(struct.pack(">I", len(body)) + bytes(22) + body)
with open(RES + "fondtest1.png", "wb") as f:
    f.write(png(208, 210, lambda x, y: (240, 150, 190, 255)))
