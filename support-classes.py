"""Build step (build-res.sh): points the compiled classes under the given folder from AndroidX to the support
library that this app is built on (what Jetifier does in reverse), by rewriting the class names in each class
file's constant pool."""
import os
import struct
import sys

NAMES = [(b"androidx/fragment/app/", b"android/support/v4/app/"),
         (b"androidx/appcompat/app/", b"android/support/v7/app/"),
         (b"androidx/annotation/", b"android/support/annotation/")]
# constant pool entry sizes after the tag byte (Utf8, tag 1, is handled apart)
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def remap(data):
    count = struct.unpack(">H", data[8:10])[0]
    out, i, k = bytearray(data[:10]), 10, 1
    while k < count:
        tag = data[i]
        if tag == 1:
            n = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + n]
            for old, new in NAMES:
                text = text.replace(old, new)
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            i += 3 + n
        else:
            out += data[i:i + 1 + SIZES[tag]]
            i += 1 + SIZES[tag]
            k += 1 if tag in (5, 6) else 0
        k += 1
    return bytes(out + data[i:])


for folder, _, files in os.walk(sys.argv[1]):
    for name in files:
        if name.endswith(".class"):
            path = os.path.join(folder, name)
            with open(path, "rb") as f:
                data = f.read()
            with open(path, "wb") as f:
                f.write(remap(data))
