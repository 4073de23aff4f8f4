#!/usr/bin/env python3
"""Writes the compile exclude list of pom.xml from closure.py's output.

  python3 ../shared/closure.py --cp CP --also target/generated-sources/r --plain > /tmp/dropped.txt
  python3 build/update-excludes.py /tmp/dropped.txt
"""
import re, sys

dropped = sorted({l.split("\t")[0].strip() for l in open(sys.argv[1]) if l.strip()})
pom = open("pom.xml").read()
start = "<!-- files that don't compile yet (sorted; the list only shrinks) -->\n"
i = pom.index(start) + len(start)
j = pom.index("          </excludes>", i)
lines = "".join("            <exclude>%s</exclude>\n" % f for f in dropped)
open("pom.xml", "w").write(pom[:i] + lines + pom[j:])
print(len(dropped), "excluded")
