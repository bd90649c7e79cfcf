#!/usr/bin/env python3
"""Writes a demo page for the Hue bridge stand-in: ten buttons, one Hue action each (on, room off,
brightness -40 %, brightness 75 %, green, 4000 K, colour temperature +100, alert, colour loop,
scene "Relax" on room 1), for lights/groups of stubs/hue/hue_stub.py.

Usage: python3 stubs/hue/make_demo_page.py <data folder>   (writes <data folder>/data/pages/(main).tml)
"""
import json
import os
import sys


def action(kind, light, source, **extra):
    return dict(KEY_TYPE=kind, KEY_LIGHT_ID_VALUE=light, KEY_LIGHT_SOURCE_TYPE_VALUE=source, **extra)


BUTTONS = [
    ("On", action("HUE_LIGHT_ON_OFF_ACTION", "1", 1, KEY_LIGHT_STATE_VALUE=True)),
    ("Room off", action("HUE_LIGHT_ON_OFF_ACTION", "1", 2, KEY_LIGHT_STATE_VALUE=False)),
    ("Bri -40", action("HUE_LIGHT_CHANGE_BRIGHTNESS_ACTION", "1", 1, KEY_BRIGHTNESS_CHANGE_VALUE=-40)),
    ("Bri 75%", action("HUE_LIGHT_SET_BRIGHTNESS_ACTION", "1", 1, KEY_BRIGHTNESS_CHANGE_VALUE=75, kB="")),
    ("Green", action("HUE_LIGHT_COLOR_ACTION", "3", 1, KEY_LIGHT_COLOR_VALUE=-16711936)),
    ("4000K", action("HUE_LIGHT_SET_COLOR_TEMP_ACTION", "2", 1, KEY_BRIGHTNESS_CHANGE_VALUE=4000)),
    ("CT +100", action("HUE_LIGHT_CHANGE_COLOR_TEMP_ACTION", "2", 1, KEY_BRIGHTNESS_CHANGE_VALUE=100)),
    ("Alert", action("HUE_LIGHT_ALERT_ACTION", "1", 1, KEY_LIGHT_STATE_VALUE="select")),
    ("Loop", action("HUE_LIGHT_EFFECT_ACTION", "3", 1, KEY_LIGHT_STATE_VALUE="colorloop")),
    ("Relax", action("HUE_LIGHT_SCENE_ACTION", "1", 2, kS=json.dumps({"id": "AbC123", "name": "Relax", "groupId": "1"}))),
]

root = sys.argv[1]
pages = os.path.join(root, "data", "pages")
os.makedirs(pages, exist_ok=True)
buttons = [{"x": i % 4, "y": i // 4, "data": {"T": t, "A": [a], "E": []}} for i, (t, a) in enumerate(BUTTONS)]
with open(os.path.join(pages, "(main).tml"), "w") as f:
    json.dump({"name": "(main)", "cols": 4, "rows": 3, "buttons": buttons}, f)
print("wrote", os.path.join(pages, "(main).tml"))
