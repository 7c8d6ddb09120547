#!/usr/bin/env python3
"""Puts back into the generated R classes the styleable entries of framework attributes newer than API 29
(fix-aar-res.py took them out for aapt), with their ids from android-all, so that libraries reading e.g.
R.styleable.ColorStateListItem_android_lStar find the field. Usage: fix-r.py R_DIR DROPPED_LIST ANDROID_ALL_JAR"""
import os, re, subprocess, sys

gen, dropped, jar = sys.argv[1:4]
pairs = sorted({tuple(l.split()) for l in open(dropped) if l.strip()}) if os.path.exists(dropped) else []
if not pairs:
    sys.exit(0)
javap = subprocess.run(['javap', '-cp', jar, '-constants', 'android.R$attr'], capture_output=True, text=True).stdout
ids = {m.group(1): int(m.group(2)) for m in re.finditer(r'int (\w+) = (-?\d+);', javap)}
for root, _, files in os.walk(gen):
    for f in files:
        if f != 'R.java':
            continue
        path = os.path.join(root, f)
        text = open(path).read()
        for styleable, attr in pairs:
            arr = re.search(r'public static final int\[\] %s = \{\s*([^}]*)\};' % re.escape(styleable), text)
            if not arr or attr not in ids or ('int %s_android_%s ' % (styleable, attr)) in text:
                continue
            old = [int(x, 16) for x in re.findall(r'0x[0-9a-f]+', arr.group(1))]
            new = sorted(old + [ids[attr]])
            text = text[:arr.start(1)] + ', '.join('0x%08x' % x for x in new) + '\n        ' + text[arr.end(1):]
            text = re.sub(r'(public static final int %s_\w+ = )(\d+);' % re.escape(styleable),
                          lambda m: '%s%d;' % (m.group(1), new.index(old[int(m.group(2))])), text)
            text = text.replace(arr.group(0)[:0] + 'public static final int[] %s = {' % styleable,
                                'public static final int %s_android_%s = %d;\n        public static final int[] %s = {'
                                % (styleable, attr, new.index(ids[attr]), styleable), 1)
        open(path, 'w').write(text)
